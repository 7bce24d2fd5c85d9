/*
 * Declares a class Utilidades with no fields, methods or constructors of its own.
 */
package es.drabenor.seguridadvial.util;

public class Utilidades {

}
