package it.galnetia.ebook.grafo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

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
}
