/*
 * Checks how ScannerSorgenti reads chapter data from the comments and header of the xhtml files in
 * a folder. It takes the sequence code from the file name or from an order attribute, and the id
 * from a grafoIndice comment or else the header title. It also reads changelog entries with the
 * chapter name each one gets. Problems go into the journal map, keyed by file name. The files are
 * written in UTF-8 into a temporary folder.
 */
package it.galnetia.ebook.processori;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ScannerSorgentiTest {

  @TempDir
  Path tmp;

  @Test
  void ordineIdECambiamenti() throws Exception {
    // The folder ends with a separator, so the journal keys checked below are bare file names such
    // as "05-dopo.xhtml".
    String cartella = tmp.toString() + File.separator;
    Util.scriviFile(new File(cartella + "01-02-intro.xhtml"),
        "<!-- changelog 2026-02-01 nuova -->\n<!-- grafoIndice provides=\"Intro\" requires=\"\" -->\n");
    Util.scriviFile(new File(cartella + "05-dopo.xhtml"),
        "<!-- e-pub infrastructure opf:properties=\"svg\" order=\"00-9\" -->\n<!-- changelog 2026-03-01 altra -->\n");
    HashMap<String, ArrayList<LogRecord>> giornale = new HashMap<>();
    ScannerSorgenti scanner = new ScannerSorgenti(giornale, cartella);
    ArrayList<Sorgente> elenco = scanner.getElencoFile();

    Capitolo intro = elenco.get(0).capitolo;
    // The name "01-02-intro.xhtml" yields the code "01-02", its numeric prefix without the text
    // part.
    assertEquals("01-02", intro.getPosizioneSequenziale());
    assertEquals("Intro", intro.getId());
    assertNull(intro.getGruppo());
    // l'attributo order vince sul nome del file, e lo dice nel giornale
    Capitolo dopo = elenco.get(1).capitolo;
    assertEquals("00-9", dopo.getPosizioneSequenziale());
    // The first journal entry is informational and reports that order replaced the code from the
    // name. The second is the error for the missing id.
    assertEquals(Level.INFO, giornale.get("05-dopo.xhtml").get(0).getLevel());
    // senza id: errore nel giornale e il cambiamento resta col nome provvisorio
    assertEquals(Level.SEVERE, giornale.get("05-dopo.xhtml").get(1).getLevel());
    // A file without problems has no key at all, not an empty list, because lists are only created
    // when a message is added.
    assertNull(giornale.get("01-02-intro.xhtml"));
    assertEquals("Intro", scanner.getCambiamenti().get(0).nomeCapitolo);
    // With no id, the entry falls back to toString. Position "00-9", a null id shown as "(senza
    // id)" and an empty title give "00-9 (senza id) ".
    assertEquals(dopo.toString(), scanner.getCambiamenti().get(1).nomeCapitolo);
  }

  @Test
  void loHeaderDaTitoloInteroMaNonCambiaLIdDichiarato() throws Exception {
    String cartella = tmp.toString() + File.separator;
    Util.scriviFile(new File(cartella + "01-a.xhtml"), "<!-- grafoIndice provides=\"Intro\" requires=\"\" -->\n"
        + "<!-- changelog 2026-02-01 nuova -->\n<header>\n<h1 class=\"t\">Capitolo 1: l'inizio di tutto</h1>\n</header>\n");
    Util.scriviFile(new File(cartella + "02-b.xhtml"), "<header>\n<h1>Le variabili</h1>\n</header>\n");
    ScannerSorgenti scanner = new ScannerSorgenti(new HashMap<>(), cartella);
    ArrayList<Sorgente> elenco = scanner.getElencoFile();

    // The h1 is read despite its class attribute, and the whole title is kept, colon included.
    // Position "01" comes from the name "01-a.xhtml".
    assertEquals("01 Intro Capitolo 1: l'inizio di tutto", elenco.get(0).capitolo.toString());
    assertEquals("Intro", elenco.get(0).capitolo.getId());
    // The changelog entry uses the declared id, not the title.
    assertEquals("Intro", scanner.getCambiamenti().get(0).nomeCapitolo);
    // senza grafoIndice l'id è il titolo
    assertEquals("Le variabili", elenco.get(1).capitolo.getId());
  }
}
