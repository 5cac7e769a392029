/*
 * Runs the compiler through Apache Ant. Each test writes a small build file into the temporary
 * folder that defines the task and calls it on a copy of the sample book, then executes the
 * default target in the same process. One test checks that the changelog limit drops older entries
 * and that the graph is written. The other points the output at a plain file and expects the build
 * to fail with the write error as its cause.
 */
package it.galnetia.ebook;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AntTaskTest {

    @TempDir
    Path tmp;

    /** Esegue con Ant un build.xml che chiama il task. */
    Project eseguiAnt(String compilati) throws Exception {
        // copiaEsempio also creates the empty sito folder, so the first test's destination already
        // exists.
        Path libro = CompilaTest.copiaEsempio(tmp);
        Path build = tmp.resolve("build.xml");
        Files.writeString(build, "<project default='sito'>"
                + "<taskdef name='compilaLibro' classname='it.galnetia.ebook.AntTask'/>"
                + "<target name='sito'><compilaLibro sorgenti='" + libro + "' compilati='" + compilati
                + "' quiet='true' limiteDataChangelog='2026-04-15'/></target></project>");
        Project progetto = new Project();
        // init must come before configureProject so the project has Ant's built-in tasks, taskdef
        // among them.
        progetto.init();
        ProjectHelper.configureProject(progetto, build.toFile());
        progetto.executeTarget(progetto.getDefaultTarget());
        return progetto;
    }

    @Test
    void antCompilaIlLibro() throws Exception {
        eseguiAnt(tmp.resolve("sito").toString());
        String indice = CompilaTest.leggi(tmp.resolve("sito").resolve("index.html"));
        assertTrue(indice.contains("2026-05-20"));
        assertFalse(indice.contains("2026-04-15"));
        assertTrue(Files.exists(tmp.resolve("sito").resolve("grafo.svg")));
    }

    @Test
    void unErroreDiScritturaFermaIlBuild() throws Exception {
        // la destinazione è un file: scrivere le pagine dà IOException
        Path file = Files.writeString(tmp.resolve("non-cartella"), "");
        // The task is expected to wrap the write failure in a BuildException instead of swallowing
        // it, so Ant stops the build.
        BuildException errore = assertThrows(BuildException.class, () -> eseguiAnt(file.toString()));
        assertTrue(errore.getCause() instanceof IOException);
    }
}
