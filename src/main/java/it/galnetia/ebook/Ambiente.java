package it.galnetia.ebook;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

/**
 * Questa classe catalizza le configurazioni esterne per il programma.
 *
 */
public class Ambiente {
    
    public static String NO_GROUP = "noGroup";

    /**
     * Configurazioni lette dal file .ebookBuilder_properties presente nella home dell'utente.
     */
    private static Properties props = new Properties();
        
    static{
        // When the file is missing or unreadable the exception is swallowed, so props stays
        // empty and get returns null for every key.
        try (InputStream is = new FileInputStream(System.getProperty("user.home")+File.separator+".ebookBuilder_properties"))
        {
            props.load( is );        
        }
        catch(Exception e)
        {
            // no configurazioni
        }
    }

    public static String get(String nome){        
        return props.getProperty(nome);
    }
}
