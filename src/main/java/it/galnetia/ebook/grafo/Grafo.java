/*
 * Builds a dependency graph of chapters and draws it as SVG. Sources are added in order: each
 * links to its already-present parents named in its space-separated dependencies, or becomes a
 * root when it has none. piazzaNodiPassoUnico then prunes redundant edges, assigns levels through
 * a vertical positioner, spreads each level horizontally and stores the picture size. It must run
 * before printSVG, which colors the nodes and writes the edges, then the nodes with labels, then
 * the descriptions. getElenco returns the sources in reading order, independent of the layout.
 */
package it.galnetia.ebook.grafo;

import it.galnetia.ebook.processori.Sorgente;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;

public class Grafo {
	/**
	 * Nodes with no dependencies; every search for a parent starts from them.
	 */
	private ArrayList<Nodo> nodiDiPartenza ;
	/**
	 * Every node in insertion order, so parents always precede their children; a colorer that
	 * reads its parents' colors therefore sees them already set.
	 */
	private ArrayList<Nodo> tutti ;
	private ColoratoreNodi coloratore ;
	/**
	 * Picture size, zero until piazzaNodiPassoUnico sets it.
	 */
	private int larghezza ;
	private int altezza ;
	
	private static final int RAGGIO_X = 56 ;
	private static final int RAGGIO_Y = 30 ;
	private static final int SPAZIO_X = 16 ;
	private static final int SPAZIO_Y = 70 ;
	private static final int ALTEZZA_FONT = 14 ;
	private static final int LIMITE_SINGOLA_PAROLA = 8 ;
	private static final int EXTRA_SPAZIO_INFO = 16 ;
	private static final int SFASAMENTO_ORIZZONTALE_MAX = RAGGIO_X ;

	public Grafo(ColoratoreNodi coloratore) {
		this.coloratore = coloratore ;
		nodiDiPartenza = new ArrayList<>() ;
		tutti = new ArrayList<>() ;
	}
	
	/**
	 * Skips sources without a chapter or chapter id; the rest must arrive parents first, or
	 * addSorgente throws.
	 */
	public Grafo(ArrayList<Sorgente> sorgenti, ColoratoreNodi coloratore) {
		this.coloratore = coloratore ;
		nodiDiPartenza = new ArrayList<>() ;
		tutti = new ArrayList<>() ;
		for (Sorgente s : sorgenti) {
			if (s.capitolo != null && s.capitolo.getId() != null) {
				addSorgente(s) ;
			}
		}
	}
	
	/**
	 * Depth-first search from each root in turn, returning the first node whose id matches, or
	 * null; a node with several parents can be visited more than once.
	 */
	private Nodo cerca(String nome) {
		for (Nodo x : nodiDiPartenza) {
			Nodo trovato = inCerca(nome, x);
			if (trovato != null) {
				return trovato ;
			}
		}
		return null ;
	}

	private final Nodo inCerca(String id, Nodo x) {
		if (id.equals(x.getId())) {
			return x ;
		} else {
			for (Nodo y : x.figli) {
				Nodo n = inCerca(id, y) ;
				if (n != null) {
					return n ;
				}
			}
			return null ;
		}
	}

	/**
	 * A parent id not yet in the graph throws IllegalArgumentException naming both ids; a
	 * dependency listed twice links the same parent twice.
	 */
	public void addSorgente(Sorgente sorgente) throws IllegalArgumentException {
		Nodo nuovo = new Nodo(sorgente) ;
		if( sorgente.capitolo.getDipendenze().length()==0) 	{
			// senza dipendenze il nodo e' una radice, tipicamente l'indice
			nodiDiPartenza.add(nuovo) ;
		} else {
			String[] g = sorgente.capitolo.getDipendenze().split(" ") ;
			for (String ng : g) {
				Nodo padre = cerca(ng) ;
				if (padre == null) {
					throw new IllegalArgumentException("Non trovo il genitore \""+ng+ "\" per \""+ nuovo.getId()+"\"") ;
				} else {
					padre.figli.add(nuovo) ;
					nuovo.genitori.add(padre) ;
				}
			}
		}
		tutti.add(nuovo) ;
	}

	public void stampaAlbero() {
		for (Nodo x : nodiDiPartenza) {
			stampaAlberoRicorsivo(x, "");
		}
	}
	
	private void stampaAlberoRicorsivo(Nodo n, String indent) {
		System.out.println(indent + n);
		for (Nodo f : n.figli) {
			stampaAlberoRicorsivo(f, indent+"  ");
		}
	}
	
	/**
	 * Equal levels keep insertion order, because the object sort is stable.
	 */
	public void stampaElenco() {
		Nodo[] t = tutti.toArray(new Nodo[0]) ;
		Arrays.sort(t) ;
		for (Nodo n : t) {
			System.out.println(n) ;
		}
	}
	
	/**
	 * Counts nodes per level and returns the largest count; every node's level must be at most
	 * numeroLivelli or the array index fails.
	 */
	private int maxNodiLivello(int numeroLivelli) {
		int[] elementi = new int[numeroLivelli+1] ;
		for (Nodo n : tutti) {
			elementi[n.livello]++ ;
		}
		int massimo = elementi[0] ;
		for (int i = 1 ; i < elementi.length ; i++) {
			if (elementi[i]>massimo) {
				massimo = elementi[i] ;
			}
		}
		return massimo ;
	}
	
	public void piazzaNodiPassoUnico() {
		piazzaNodiPassoUnico(new PosizionatoreVerticaleDensitaVicinanza()) ;
	}
	
	public void piazzaNodiPassoUnico(PosizionatoreVerticale pv) {
		// Pruning edits genitori and figli of every node, so the drawn edges omit the removed
		// dependencies.
		Potatore potatore = new PotatoreGenitoriRidondanti() ;
		potatore.pota(tutti) ;
		pv.setNodi(nodiDiPartenza) ;
		pv.posiziona() ;
		
		int numeroLivelli = pv.getLivelli().size() ;

		int maxNodi = maxNodiLivello(numeroLivelli) ;
		
		// With 3 nodes on the widest level: 3*112 + 2*16 + 32 = 400, leaving a 16-pixel margin on
		// each side.
		larghezza = maxNodi*(RAGGIO_X*2)+(maxNodi-1)*SPAZIO_X+(SPAZIO_X*2) ;
		// With 2 levels: 30 + 2*60 + 70 + 56 = 276.
		altezza = RAGGIO_Y+numeroLivelli*(RAGGIO_Y*2)+(numeroLivelli-1)*SPAZIO_Y+RAGGIO_X ;
		// Level centres start at 60 and move down by 130 for each level.
		int centroY = RAGGIO_Y*2 ;
		SpaziatoreOrizzontaleCentrato spaziatoreCentrato = new SpaziatoreOrizzontaleCentrato(larghezza, RAGGIO_X, SPAZIO_X) ;
		SpaziatoreOrizzontaleScorrimento spaziatoreScorrimento = new SpaziatoreOrizzontaleScorrimento(larghezza, RAGGIO_X, SPAZIO_X) ;
		SpaziatoreOrizzontaleSenzaIncroci spaziatoreSenzaIncroci = new SpaziatoreOrizzontaleSenzaIncroci() ; 
		ArrayList<ArrayList<Nodo>> livelli = pv.getLivelli() ;
		for (ArrayList<Nodo> livello : livelli) {
			// A level made only of roots is centred; other levels go through the scrolling spacer
			// and then the no-crossing spacer.
			boolean livelloRadici = true ;
			for (Nodo n : livello) {
				livelloRadici = livelloRadici && n.genitori.size()==0 ;
			}
			if (livelloRadici) {
				spaziatoreCentrato.sistema(livello) ;
			} else {
				spaziatoreScorrimento.sistema(livello) ;
				spaziatoreSenzaIncroci.sistema(livello) ;
			}
			for (Nodo n : livello) {
				n.y = centroY ;
			}
			centroY+=SPAZIO_Y+RAGGIO_Y*2 ;
			
		}
		int sfasamento = 0 ;
		// Widens the picture by one radius to fit the stagger below.
		larghezza = larghezza+RAGGIO_X ;
		for (int i = 1 ; i < livelli.size() ; i++) {
			// Levels from 1 on are shifted alternately by 28 and 0 pixels (28, 0, 28, ...); level
			// 0 stays put.
			sfasamento = (sfasamento+SFASAMENTO_ORIZZONTALE_MAX/2)%SFASAMENTO_ORIZZONTALE_MAX ;
			for (Nodo n : livelli.get(i)) {
				n.x += sfasamento ;
			}
		}
	}
	
	public Sorgente[] getElenco() {
		Nodo[] elenco = tutti.toArray(new Nodo[0]) ;
		/*
		 * ordino rispetto al numero progressivo. non considerando il livello perché
		 * così se poi lo stampo posso avere il libro ordinato come un indice a colonna
		 * anziché seguire la forma del grafo
		 */
		Arrays.sort(elenco, (Nodo a, Nodo b) -> {
			// Positions are compared as strings, so for example "10" sorts before "9".
			String na = a.sorgente.capitolo.getPosizioneSequenziale() ;
			String nb = b.sorgente.capitolo.getPosizioneSequenziale() ;
			return na.compareTo(nb) ;
		} ) ;
		Sorgente[] risposta = new Sorgente[elenco.length] ;
		for (int i = 0 ; i < risposta.length ; i++) {
			risposta[i]= elenco[i].sorgente ;
		}
		return risposta ;
	}

	public void printSVG(PrintStream pw) {
		// Coloring happens on each print, because both edge and ellipse classes read classeColore.
		coloratore.colora(tutti) ;
		pw.print("<?xml version=\"1.0\" standalone=\"no\"?>") ;
		pw.print("<?xml-stylesheet type=\"text/css\" href=\"stiliSVG.css\"?>") ;
		pw.print("<?xml-stylesheet type=\"text/css\" href=\"stiliSVGcustom.css\"?>") ;

		pw.print("<!DOCTYPE svg PUBLIC \"-//W3C//DTD SVG 1.1//EN\" \"http://www.w3.org/Graphics/SVG/1.1/DTD/svg11.dtd\">\n") ;
		pw.print("<svg version=\"1.1\" baseProfile=\"full\" width=\""+larghezza+"\" height=\""+altezza+"\" viewbox=\"0 0 "+larghezza+" "+altezza+"\" xmlns=\"http://www.w3.org/2000/svg\">\n") ;

		// disegno archi
		pw.print("<g id=\"livelloLinee\">\n") ;
		for (Nodo nodo : tutti) {
			for (Nodo figlio : nodo.figli) {
				// Cubic curve from 20 pixels below the parent's centre to the child's centre, with
				// control points 60 below the parent and 60 above the child; the edge takes the
				// parent's color class.
				pw.print("<path class=\""+nodo.classeColore+"\" id=\""+nodo.getId()+"-"+figlio.getId()+"\" d=\"M"+nodo.x+","+(nodo.y+20)+" C"+(nodo.x+figlio.x)/2+","+(nodo.y+60)+" "+figlio.x+","+(figlio.y-60)+" "+figlio.x+","+figlio.y+"\"/>\n") ;
			}
		}
		pw.print("</g>\n") ;

		// Disegno i nodi
		pw.print("<g id=\"livelloNodi\">\n") ;
		for (Nodo nodo : tutti) {
			String partiNomeNodo[] = splitCamel(nodo.getId()) ;
			// The class is " wip" for chapters in progress, otherwise empty.
			pw.print("<g id=\""+nodo.getId()+"\" class=\""+(nodo.sorgente.capitolo.isLavoriInCorso()?" wip":"")+"\">\n") ;
			pw.print("<libro:pagina xmlns:libro=\"http://www.galnetia.it/libro\" file=\""+nodo.sorgente.nome+"\"/>\n") ;
			pw.print("<ellipse class=\""+nodo.classeColore+"\" cx=\""+nodo.x+"\" cy=\""+nodo.y+"\" rx=\""+RAGGIO_X+"\" ry=\""+RAGGIO_Y+"\"/>") ;
			pw.print("<!-- "+nodo+" -->\n") ;
			// Lifts the text by 7 pixels per extra line, so two lines sit at y-3 and y+11 instead
			// of y+4 for a single line.
			pw.print("<text x=\""+nodo.x+"\" y=\""+(nodo.y+4-ALTEZZA_FONT/2*(partiNomeNodo.length-1))+"\">\n") ;
			for (int ipnn = 0 ; ipnn < partiNomeNodo.length ; ipnn++) {
				pw.print("  <tspan text-anchor=\"middle\" x=\""+nodo.x+"\" dy=\""+(ipnn*ALTEZZA_FONT)+"\">"+partiNomeNodo[ipnn]+"</tspan>\n") ;
			}
			pw.print("</text>\n") ;
			pw.print("</g>\n") ;
		}
		pw.print("</g>\n") ;

		// Disegno info associate ai nodi
		pw.print("<g id=\"livelloDescrizioni\">\n") ;
		for (Nodo nodo : tutti) {
			pw.print("<g id=\""+nodo.getId()+"info\" class=\"info"+(nodo.sorgente.capitolo.isLavoriInCorso()?" wip":"")+"\">\n") ;
			// A box 144 wide starting 72 left of the centre, so it is centred under the ellipse,
			// with its top 2 pixels above the ellipse's bottom edge.
			pw.print("<foreignObject x=\""+(nodo.x-RAGGIO_X-EXTRA_SPAZIO_INFO)+"\" y=\""+(nodo.y+RAGGIO_Y-2)+"\" width=\""+(RAGGIO_X*2+SPAZIO_X*2)+"\" height=\"100\">\n") ;
			// The description is written as-is, so any markup in it becomes part of the XHTML
			// paragraph.
			pw.print("<p xmlns=\"http://www.w3.org/1999/xhtml\">"+nodo.sorgente.capitolo.getDescrizione()+"</p>") ;
			pw.print("</foreignObject>\n") ;
			pw.print("</g>") ;
		}
		pw.print("</g>\n") ;


		pw.print("<g id=\"frecce\"></g>\n") ;

		pw.print("</svg>") ;
	}
	
	// spezza in due i nomi lunghi in corrispondenza della maiuscola piu' vicina al centro
	private static final String[] splitCamel(String x) {
		// Names of 8 or fewer characters, or without a capital near the middle, stay whole.
		int mid = x.length()/2 ;
		int pos = -1 ;
		if (x.length()>LIMITE_SINGOLA_PAROLA) {
			// Looks outward from the middle, checking mid+i and then mid-i, so a capital at mid-i
			// wins a tie; index 0 is never reached, so the first part is never empty. For
			// "IntroduzioneGrafo" (mid 8) the G at 12 is found when i=4, giving "Introduzione" and
			// "grafo".
			for (int i = 0 ; i < x.length()/2 && pos==-1; i++) {
				if (Character.isUpperCase(x.charAt(mid+i))) {
					pos=mid+i ;
				}
				if (Character.isUpperCase(x.charAt(mid-i))) {
					pos=mid-i ;
				}
			}
		}
		String[] risposta ;
		if (pos==-1) {
			risposta = new String[1] ;
			risposta[0] = x ;
		} else {
			risposta = new String[2] ;
			risposta[0] = x.substring(0, pos) ;
			risposta[1] = Character.toLowerCase(x.charAt(pos))+x.substring(pos+1) ;
		}
		return risposta ;
	}
	
	/**
	 * Returns HTML that loads grafo.js and embeds the SVG file nomeFile; its onload calls caricata
	 * and checkURL.
	 */
	public String getCodiceInclusione(String nomeFile) {
		return "<script type=\"text/javascript\" src=\"grafo.js\"></script>\n"+
				"<object id=\"grafoIndice\" data=\""+nomeFile+"\" type=\"image/svg+xml\" onload=\"caricata();checkURL()\"></object>" ;
	}
}
