/*
 * An empty class with no fields or methods; nothing runs here.
 */
package es.drabenor.seguridadvial.database;

public class DatabaseHelper {

}
