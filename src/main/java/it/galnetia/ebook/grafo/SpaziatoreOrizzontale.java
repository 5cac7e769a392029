package it.galnetia.ebook.grafo;

import java.util.ArrayList;

/**
 * dato un array di nodi di un livello omogeneo, sistema le coordinate x di tali nodi
 */

public interface SpaziatoreOrizzontale {
	/**
	 * Only x is set here. Grafo assigns y afterwards, the same value for the whole level.
	 */
	void sistema(ArrayList<Nodo> livello) ;
}
