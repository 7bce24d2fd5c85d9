/*
 * Checked exception with a fixed message, thrown when no address is found for a given position;
 * callers cannot supply their own text.
 */
package es.drabenor.seguridadvial.exceptions;

public class NoAddressException extends Exception {
	
	/**
	 * Clase que implementa la excepción NoAddressException
	 * 
	 */
	
	private static final String ERROR_MESSAGE = "No se ha encontrado dirección para la posición proporcionada";
	private static final long serialVersionUID = -2198858060274654968L;

	
	public NoAddressException(){
		super(ERROR_MESSAGE);
	}
}
