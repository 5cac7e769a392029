package it.galnetia.ebook.grafo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

import it.galnetia.ebook.SVGTools;
import it.galnetia.ebook.processori.Capitolo;
import it.galnetia.ebook.processori.Sorgente;

class GrafoTest {

	/** Un grafo da righe "id genitore genitore ...", nell'ordine in cui si aggiungono. */
	static Grafo grafo(String... righe) {
		Grafo g = new Grafo(new ColoratoreNodiMonocromatico());
		for (String riga : righe) {
			String[] parti = riga.split(" ", 2);
			Sorgente s = new Sorgente(parti[0] + ".xhtml", false);
			s.capitolo = new Capitolo();
			s.capitolo.setId(parti[0]);
			s.capitolo.setDipendenze(parti.length > 1 ? parti[1] : "");
			g.addSorgente(s);
		}
		return g;
	}

	/** Il nodo con quell'id fra i livelli del posizionatore. */
	static Nodo nodo(PosizionatoreVerticale pv, String id) {
		for (ArrayList<Nodo> livello : pv.getLivelli()) {
			for (Nodo n : livello) {
				if (id.equals(n.getId())) {
					return n;
				}
			}
		}
		throw new IllegalArgumentException(id);
	}

	static List<String> ids(List<Nodo> nodi) {
		List<String> r = new ArrayList<>();
		for (Nodo n : nodi) {
			r.add(n.getId());
		}
		return r;
	}

	@Test
	void potaIGenitoriRidondanti() {
		PosizionatoreVerticale pv = new PosizionatoreVerticalePadreFiglio();
		grafo("A", "B A", "C A B").piazzaNodiPassoUnico(pv);
		assertEquals(List.of("B"), ids(nodo(pv, "C").genitori));
		assertEquals(List.of("B"), ids(nodo(pv, "A").figli));
	}

	@Test
	void unGenitoreMancanteFermaIlGrafo() {
		IllegalArgumentException e = assertThrows(IllegalArgumentException.class, () -> grafo("A", "B A Z"));
		assertEquals("Non trovo il genitore \"Z\" per \"B\"", e.getMessage());
	}

	@Test
	void livelliDeiPosizionatoriVerticali() {
		// X e' radice, ma il suo unico figlio F sta cinque livelli sotto
		String[] righe = {"A", "X", "B A", "L A", "M A", "C B", "D C", "E D", "F E X"};
		PosizionatoreVerticale[] pv = {new PosizionatoreVerticalePadreFiglio(), new PosizionatoreVerticaleSpostaPadre(), new PosizionatoreVerticaleDensitaVicinanza()};
		int[] livelloX = {1, 5, 3};
		for (int i = 0; i < pv.length; i++) {
			grafo(righe).piazzaNodiPassoUnico(pv[i]);
			assertTrue(pv[i].getLivelli().get(livelloX[i]).contains(nodo(pv[i], "X")), pv[i].getClass().getSimpleName());
			assertEquals(6, nodo(pv[i], "F").livello);
			assertEquals(List.of("B", "L", "M"), ids(pv[i].getLivelli().get(2)));
		}
		// il livello piu' affollato cede una foglia dall'estremo destro al livello sotto; B,
		// padre di F, resta sopra il figlio
		PosizionatoreVerticale densita = new PosizionatoreVerticaleDensitaVicinanza();
		grafo("A", "B A", "C A", "D A", "E A", "F B").piazzaNodiPassoUnico(densita);
		assertEquals(List.of("B", "C", "D"), ids(densita.getLivelli().get(2)));
		assertEquals(List.of("F", "E"), ids(densita.getLivelli().get(3)));
	}

	@Test
	void spaziatoriOrizzontali() {
		// quattro figli partono tutti dalla x del padre: lo scorrimento li separa
		PosizionatoreVerticale pv = new PosizionatoreVerticalePadreFiglio();
		grafo("A", "B A", "C A", "D A", "E A").piazzaNodiPassoUnico(pv);
		List<Integer> x = new ArrayList<>();
		for (Nodo n : pv.getLivelli().get(2)) {
			x.add(n.x);
		}
		x.sort(null);
		for (int i = 1; i < x.size(); i++) {
			assertTrue(x.get(i) - x.get(i - 1) > 2 * 56 + 16, x.toString());
		}
		// V va verso la media dei genitori B e S, a destra di U, ma il suo genitore diretto B
		// e' a sinistra di C, genitore di U: senza incroci V torna a sinistra
		pv = new PosizionatoreVerticalePadreFiglio();
		grafo("P", "Q", "R", "S", "B P", "C Q", "Z R", "U C", "V B S").piazzaNodiPassoUnico(pv);
		assertTrue(nodo(pv, "V").x < nodo(pv, "U").x);
	}

	@Test
	void stileIncorporatoNelloSVG() throws Exception {
		Grafo g = grafo("Radice", "Figlio Radice");
		g.piazzaNodiPassoUnico();
		ByteArrayOutputStream svg = new ByteArrayOutputStream();
		g.printSVG(new PrintStream(svg));
		assertTrue(svg.toString().contains("<!-- Figlio (livello 2) -->"));
		for (boolean colorato : new boolean[] {true, false}) {
			Document doc = SVGTools.parseXML(svg.toString());
			SVGTools.setStyle(doc, colorato);
			String stile = doc.getElementsByTagName("style").item(0).getTextContent();
			assertEquals(colorato, stile.contains("ellipse.lev4"));
			assertEquals(!colorato, stile.contains("ellipse.unico"));
			for (Node n = doc.getFirstChild(); n != null; n = n.getNextSibling()) {
				assertFalse(n.getNodeType() == Node.PROCESSING_INSTRUCTION_NODE, n.getNodeName());
			}
		}
	}
}
