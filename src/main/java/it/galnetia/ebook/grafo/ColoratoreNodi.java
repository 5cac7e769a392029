package it.galnetia.ebook.grafo;

import java.io.InputStream;
import java.util.ArrayList;

public interface ColoratoreNodi {
	/**
	 * aggiorna le classi dei nodi in modo che quando sara' stampato il grafo comparira' colorato come specificato
	 * @param arrayNodi l'elenco dei nodi che devono essere colorati
	 */
	void colora(ArrayList<Nodo> arrayNodi) ;
	/**
	 * Returns the stylesheet whose class names match the ones colora writes into the nodes.
	 */
	InputStream getStreamCSS() ;
}
