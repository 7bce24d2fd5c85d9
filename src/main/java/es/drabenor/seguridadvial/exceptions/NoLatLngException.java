/*
 * Checked exception with a fixed message, thrown when no position is found for a given address;
 * callers cannot supply their own text.
 */
package es.drabenor.seguridadvial.exceptions;

public class NoLatLngException extends Exception {
	
	/**
	 * Clase que implementa la excepción NoLatLngException
	 * 
	 */
	
	private static final String ERROR_MESSAGE = "No se ha encontrado posición para la dirección proporcionada";
	private static final long serialVersionUID = -8295398342643725602L;

	
	public NoLatLngException(){
		super(ERROR_MESSAGE);
	}
}
