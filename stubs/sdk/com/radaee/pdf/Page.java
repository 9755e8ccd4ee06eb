/*
 * Stand-in for the Radaee PDF SDK's Page (com.radaee.pdf), which no registry serves: only the
 * nested Annotation type that the app's tap listener names. The stand-in renderer has no
 * annotations, so none is ever handed out.
 */
package com.radaee.pdf;

public class Page {
    public class Annotation {
    }
}
