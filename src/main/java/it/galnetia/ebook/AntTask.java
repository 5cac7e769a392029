package it.galnetia.ebook;

import it.galnetia.ebook.grafo.ColoratoreNodiGruppi;

import java.io.File;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.time.LocalDate;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

/**
 * Questo wrapper lancia il compilatore partendo da ANT.
 * 
 *
 */
public class AntTask extends Task {
    // LogManager tiene i logger con riferimenti deboli: senza questo campo il GC può raccogliere
    // "it.galnetia" fra setQuiet ed execute, e con lui il livello impostato.
    private static final Logger LOGGER = Logger.getLogger("it.galnetia");
    
    String sorgenti;
    String compilati;
    /**
     * Stays null unless the attribute is set, and then every changelog entry is kept.
     */
    LocalDate limiteDataChangelog;

    @Override
    public void execute() {
        
        Logger.getLogger("it.galnetia").log(Level.INFO, "Compilo i file presenti in '"+sorgenti+"' nella cartella '"+compilati+"'.");
        try {            
            // A failure stops the Ant build with BuildException.
            Esecutore.eseguiAggiornamento(sorgenti, compilati, new ColoratoreNodiGruppi(), false, limiteDataChangelog);
        } catch (NoSuchAlgorithmException | IOException e) {
            throw new BuildException(e);
        }                
    }
    
    public void setSorgenti(String sorgenti) {
        
        // A trailing separator is always added, matching what Compila does with its arguments.
        if(sorgenti.endsWith(File.separator))
            this.sorgenti = sorgenti;
        else
            this.sorgenti = sorgenti+File.separator;
    }

    public void setCompilati(String compilati) {
        if(compilati.endsWith(File.separator))
            this.compilati = compilati;
        else
            this.compilati = compilati+File.separator;
    }
    
    /** Imposta il livello di log: con "true" vengono mostrati solo i messaggi gravi */
    public void setQuiet(String x){
        if("true".equals(x))
            Logger.getLogger("it.galnetia").setLevel(Level.SEVERE);
        else
            Logger.getLogger("it.galnetia").setLevel(Level.FINEST);
        
    }

    public void setLimiteDataChangelog(String d) {
        // Expects ISO yyyy-MM-dd text; anything else throws DateTimeParseException from the
        // setter.
        limiteDataChangelog = LocalDate.parse(d);
    }
}
