/*
 * Checked exception with a fixed message, signalling an error while updating a route's incidents;
 * callers cannot supply their own text.
 */
package es.drabenor.seguridadvial.exceptions;

public class UpdateIncidencesException extends Exception {
	
	/**
	 * Clase que implementa la excepción UpdateIncidencesException
	 * 
	 */
	
	private static final String ERROR_MESSAGE = "Error actualizando incidentes de ruta";
	private static final long serialVersionUID = -2868934835594089070L;

	
	public UpdateIncidencesException(){
		super(ERROR_MESSAGE);
	}
}
