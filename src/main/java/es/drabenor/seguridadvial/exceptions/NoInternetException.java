/*
 * Checked exception with a fixed message, signalling that a connection could not be made; it takes
 * no arguments.
 */
package es.drabenor.seguridadvial.exceptions;

public class NoInternetException extends Exception {
	
	/**
	 * Clase que implementa la excepción NoInternetException
	 * 
	 */
	
	private static final String ERROR_MESSAGE = "No se ha podido realizar la conexión";
	private static final long serialVersionUID = 8773955059100582424L;

	
	public NoInternetException(){
		super(ERROR_MESSAGE);
	}
}
