/*
 * Checked exception with a fixed message, signalling that no possible route was found; it takes no
 * arguments.
 */
package es.drabenor.seguridadvial.exceptions;

public class NoRouteException extends Exception {
	
	/**
	 * Clase que implementa la excepción NoRouteException
	 * 
	 */
	
	private static final String ERROR_MESSAGE = "No se ha encontrado ruta posible";
	private static final long serialVersionUID = -3818418936367664888L;

	
	public NoRouteException(){
		super(ERROR_MESSAGE);
	}
}
