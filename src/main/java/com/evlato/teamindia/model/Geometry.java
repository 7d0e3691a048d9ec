package com.evlato.teamindia.model;

/**
 * "geometry" block of a reverse geocoding result. The app reads only the
 * formatted address, so none of its fields are kept (unknown properties are ignored).
 */
public class Geometry {

}
