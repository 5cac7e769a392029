/*
 * Grafo runs a pota implementation over all nodes before levels are assigned.
 */
package it.galnetia.ebook.grafo;

import java.util.ArrayList;

public interface Potatore {
	public void pota(ArrayList<Nodo> nodi) ;
}
