package es.drabenor.seguridadvial.fragments;

import android.support.v4.app.Fragment;

/**
 * Clase padre de los fragmentos con icono, nivel y etiqueta del padre.
 * 
 * 
 */
public class ParentFragment extends Fragment {

	/**
	 * The child classes fill these fields from their arguments in onCreate.
	 */
	protected int ico;
	protected String parentTag;
	protected int nivel;

	public int getIco() {
		return ico;
	}

	public String getParentTag() {
		return parentTag;
	}

	public int getNivel() {
		return nivel;
	}

	public void setNivel(int nivel) {
		this.nivel = nivel;
	}
}
