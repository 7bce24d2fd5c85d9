/*
 * Country type adding nothing to what GeneralBean provides.
 */
package es.drabenor.seguridadvial.datamodel;

public class Country extends GeneralBean {
}
