/*
 * Holds the maps-receive permission name as a string constant in a nested class.
 */
package es.drabenor.seguridadvial;

public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE = "es.drabenor.seguridadvial.google.maps.v2.MAPS_RECEIVE";
    }
}
