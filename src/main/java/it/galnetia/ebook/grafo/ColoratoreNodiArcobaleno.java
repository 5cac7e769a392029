package it.galnetia.ebook.grafo;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * I colori dei nodi evitano quelli dei genitori, in modo da distinguere le linee
 */
public class ColoratoreNodiArcobaleno implements ColoratoreNodi {

	@Override
	public void colora(ArrayList<Nodo> arrayNodi) {
		for (Nodo nodo : arrayNodi) {
			// nuova lista delle possibilita'
			ArrayList<Integer> palette = new ArrayList<>(Arrays.asList(new Integer[] {0,1,2,3,4})) ;
			
			/*
			 * elimino i colori già usati dai genitori
			 */
			for (Nodo k : nodo.genitori) {
				// Parent classes are assumed to read "levN", with N the fourth character. Parents
				// are coloured earlier because they come first in the list, as addSorgente
				// requires.
				palette.remove(Integer.valueOf(k.classeColore.charAt(3)-'0')) ;
			}

			/*
			 * tra le possibilita' rimaste nella palette scelgo in base all'id.
			 * essere sicuro che sia uguale per stampe diverse e' importante per avere un risultato
			 * identico ogni volta che ricostruisco il grafo.
			 */
			{
				char[] arr = nodo.getId().toCharArray() ;
				int aux = arr[0] ;
				for (int i = 1 ; i < arr.length ; i++) {
					aux+=arr[i] ;
				}
				// The sum of the id's characters keeps the choice the same across runs. For
				// example, "ab" gives 97+98=195, and with 3 colours left it picks index 0. An
				// empty palette makes the modulo throw.
				nodo.classeColore = "lev"+palette.get(aux%palette.size()) ;
			}
		}
	}

	@Override
	public InputStream getStreamCSS() {
		return ColoratoreNodiArcobaleno.class.getResourceAsStream("stiliSVGarcobaleno.css") ;
	}
}
