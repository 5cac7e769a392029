/*
 * End-to-end tests of the command line. They copy the sample book into a temporary folder, run
 * Compila.main on it and inspect the site it produces. copiaEsempio and leggi are shared with the
 * Ant and window tests. The tests check which files are written or skipped, the index and page
 * markup, and the monthly changelog headings. They also cover the date limit, literal special
 * characters in descriptions, the usage message, and that a second run on unchanged sources
 * touches no file.
 */
package it.galnetia.ebook;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.FileTime;
import java.util.List;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import it.galnetia.ebook.processori.Util;

public class CompilaTest {

    @TempDir
    Path tmp;

    /** Copia esempio/ in una cartella temporanea e prepara la destinazione vuota. */
    public static Path copiaEsempio(Path tmp) throws IOException {
        // The path is relative to the working directory, so the tests must run from the project
        // root where the esempio folder lives.
        Path origine = Paths.get("esempio");
        Path libro = tmp.resolve("libro");
        try (Stream<Path> s = Files.walk(origine)) {
            // Files.walk lists each folder before its contents, so Files.copy creates each
            // directory empty before the files inside it arrive. The first path is origine itself,
            // whose relative form is "", so it creates libro.
            for (Path p : s.collect(Collectors.toList())) {
                Files.copy(p, libro.resolve(origine.relativize(p).toString()));
            }
        }
        // The destination exists and is empty, as both Compila and the Ant task are given it.
        Files.createDirectories(tmp.resolve("sito"));
        return libro;
    }

    public static String leggi(Path p) throws IOException {
        // Reads through Util so the text is decoded as UTF-8, matching how the site files are
        // written.
        return Util.leggiFile(p.toFile());
    }

    @Test
    void compilaIlLibroInUnSito() throws Exception {
        Path libro = copiaEsempio(tmp);
        Path sito = tmp.resolve("sito");
        Compila.main(new String[] {"--quiet", libro.toString(), sito.toString()});

        for (String nome : new String[] {"grafo.svg", "stiliSVG.css", "grafo.js", "cerca.php", "_404.php", ".htaccess", "immagini/wip.png"}) {
            assertTrue(Files.isRegularFile(sito.resolve(nome)), nome);
        }
        // The sample contains these two entries, and the compiler is expected to leave both out of
        // the site.
        assertFalse(Files.exists(sito.resolve("999-bozza.xhtml")));
        assertFalse(Files.exists(sito.resolve(".appunti")));

        String indice = leggi(sito.resolve("index.html"));
        assertFalse(indice.contains("<!--"));
        assertTrue(indice.contains("<object id=\"grafoIndice\" data=\"grafo.svg\""));
        assertTrue(indice.contains("<li><a id=\"Variabililink\" href=\"02-Variabili.xhtml\"><strong>Variabili</strong>: Dare un nome ai valori</a></li>"));
        // un'intestazione per mese, dal più recente, anche per il primo
        String cambiamenti = indice.substring(indice.indexOf("<div id='changelog'>"));
        // The lazy group captures each heading separately. The expected order runs newest first
        // and includes the oldest month.
        assertEquals(List.of("maggio 2026", "aprile 2026", "marzo 2026"),
                Pattern.compile("<h2>(.*?)</h2>").matcher(cambiamenti).results().map(m -> m.group(1)).collect(Collectors.toList()));

        String pagina = leggi(sito.resolve("02-Variabili.xhtml"));
        assertTrue(pagina.contains("</header><nav id=\"top\"><a href='01-Introduzione.xhtml'>precedente</a>"
                + "<a href='titlepage.xhtml'>indice</a><a href='03-Funzioni.xhtml'>successiva</a></nav>"));
        assertTrue(pagina.contains("<body class=\"base\">"));
        assertFalse(pagina.contains("<!--"));
        String svg = leggi(sito.resolve("grafo.svg"));
        assertTrue(svg.contains("file=\"03-Funzioni.xhtml\""));
        assertTrue(svg.contains("<path class=\"unico base\" id=\"Variabili-Funzioni\""));

        // una seconda esecuzione sui sorgenti invariati non riscrive nulla
        FileTime vecchio = FileTime.fromMillis(0);
        List<Path> compilati;
        try (Stream<Path> s = Files.walk(sito)) {
            compilati = s.filter(Files::isRegularFile).collect(Collectors.toList());
        }
        // Every output file is set back to epoch 0. Any rewrite would then give it the current
        // time and fail the check below, so an unchanged time proves the file was not rewritten.
        for (Path p : compilati) {
            Files.setLastModifiedTime(p, vecchio);
        }
        Compila.main(new String[] {"--quiet", libro.toString(), sito.toString()});
        for (Path p : compilati) {
            assertEquals(vecchio, Files.getLastModifiedTime(p), p.toString());
        }
    }

    @Test
    void laDataTieneSoloICambiamentiSuccessivi() throws Exception {
        Path libro = copiaEsempio(tmp);
        // The fourth argument limits the changelog. Entries on the limit date itself are also
        // expected to vanish, along with the whole month heading that would only contain dropped
        // entries.
        Compila.main(new String[] {"--quiet", libro.toString(), tmp.resolve("sito").toString(), "2026-04-15"});
        String indice = leggi(tmp.resolve("sito").resolve("index.html"));
        assertTrue(indice.contains("2026-05-20") && indice.contains("2026-05-02"));
        assertFalse(indice.contains("2026-04-15") || indice.contains("2026-04-02") || indice.contains("aprile"));
    }

    @Test
    void dollaroEBarraNellaDescrizioneRestanoTesto() throws Exception {
        Path libro = copiaEsempio(tmp);
        Path capitolo = libro.resolve("02-Variabili.xhtml");
        // In a Java regex replacement string, "$1" is a group reference and a backslash is an
        // escape. The test checks that both reach the index exactly as written.
        Files.writeString(capitolo, leggi(capitolo).replace("<p>Dare un nome ai valori</p>", "<p>Costa $1 o \\n</p>"));
        Compila.main(new String[] {"--quiet", libro.toString(), tmp.resolve("sito").toString()});
        assertTrue(leggi(tmp.resolve("sito").resolve("index.html")).contains("<strong>Variabili</strong>: Costa $1 o \\n</a>"));
    }

    @Test
    void argomentiSbagliatiStampanoLUso() throws Exception {
        // System.err is restored in finally, so later tests get the real stream back even if main
        // throws.
        PrintStream err = System.err;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setErr(new PrintStream(buffer));
        try {
            // A single argument is too few. No copiaEsempio call precedes it, so tmp starts empty
            // and must stay empty.
            Compila.main(new String[] {tmp.toString()});
        } finally {
            System.setErr(err);
        }
        assertTrue(buffer.toString().startsWith("Compila [--quiet] sorgenti compilati [data]"));
        assertEquals(0, tmp.toFile().list().length);
    }
}
