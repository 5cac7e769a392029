/*
 * Colors each node by its chapter's group, with the CSS classes "unico" plus the group name;
 * getStreamCSS loads the matching stylesheet from the classpath.
 */
package it.galnetia.ebook.grafo;

import it.galnetia.ebook.Ambiente;

import java.io.InputStream;
import java.util.ArrayList;

public class ColoratoreNodiGruppi implements ColoratoreNodi {

	@Override
	public void colora(ArrayList<Nodo> arrayNodi) {
		for (Nodo nodo : arrayNodi) {
			String gruppo = nodo.sorgente.capitolo.getGruppo() ;
			// A null group falls back to Ambiente.NO_GROUP, so the class always has a second
			// token.
			nodo.classeColore = "unico "+(gruppo==null?Ambiente.NO_GROUP:gruppo) ;
		}
	}

	@Override
	public InputStream getStreamCSS() {
		return ColoratoreNodiGruppi.class.getResourceAsStream("stiliSVGgruppi.css") ;
	}

}
