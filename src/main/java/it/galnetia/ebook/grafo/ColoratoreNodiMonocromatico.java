/*
 * Gives every node the single CSS class "unico", so all nodes and edges share one style from the
 * stylesheet getStreamCSS loads.
 */
package it.galnetia.ebook.grafo;

import java.io.InputStream;
import java.util.ArrayList;

public class ColoratoreNodiMonocromatico implements ColoratoreNodi {

	@Override
	public void colora(ArrayList<Nodo> arrayNodi) {
		for (Nodo nodo : arrayNodi) {
			nodo.classeColore = "unico" ;
		}
	}
	@Override
	public InputStream getStreamCSS() {
		return ColoratoreNodiMonocromatico.class.getResourceAsStream("stiliSVGmonocromatico.css") ;
	}
}
