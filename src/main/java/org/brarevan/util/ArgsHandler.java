/*
 * Parses command-line arguments as flag/value pairs into the Properties this class extends, so
 * callers read values with getProperty after a successful validate(). Accepted flags and mandatory
 * fields are given as slash-separated alias groups such as "-p/--port", and contains() resolves
 * any single alias to its whole group. validate() must be called before reading properties; it
 * prints help or an error and returns false on bad input.
 */
package org.brarevan.util;

import java.util.Properties;

public class ArgsHandler extends Properties {
    
    private static final long serialVersionUID = 4766123896831973883L;
    /**
     * Each entry is one alias group, split on "/" when matched.
     */
    private String[] acceptArgs;
    private String[] helpInfo;
    private String[] args;
    /**
     * Same slash-separated format as acceptArgs; an entry is satisfied only when every alias in it
     * has a value.
     */
    private String[] mandatoryFields;
    
    public ArgsHandler(String[] acceptArgs, String[] mandatoryFields, String[] helpInfo, String[] args) {
        this.acceptArgs = acceptArgs;
        this.mandatoryFields = mandatoryFields;
        this.helpInfo = helpInfo;
        this.args = args;
    }
    
    
    public boolean validate() {
        // Help flags are searched across the whole array, so a value such as "?" in any position
        // also triggers help.
        boolean help = contains("-h", args) != null
            || contains("--help", args) != null
            || contains("?", args) != null
            || contains("-?", args) != null;
        if (help) {
            printUsage();
            return false;
        } else if (args.length == 0) {
            System.err.println("No parameter detected, use '?/-?/-h/--help' for help.");
            return false;
        }
        
        String[] acRelatedArgs;
        // Steps by two because even indexes hold flags and odd indexes hold their values.
        for (int i = 0; i < args.length; i +=2) {
            acRelatedArgs = contains(args[i], acceptArgs);
            
            if (acRelatedArgs == null) {
                System.err.println(new StringBuffer("Unknown parameter: ")
                    .append(args[i]).append(", use '?/-?/-h/--help' for help.").toString());
                return false;
            }
            
            if (i + 1 >= args.length) {
                System.err.println(new StringBuffer("Parameter '")
                    .append(args[i]).append("' needs a value, use '?/-?/-h/--help' for help.").toString());
                return false;
            }
            
            // Stores the value under every alias of the group: with "-p/--port" and args
            // {"--port","80"}, both -p and --port map to "80".
            for (int n = 0; n < acRelatedArgs.length; n ++)
                this.setProperty(acRelatedArgs[n], args[i + 1]);
        }
        
        String[] ms;
        for (int i = 0; i < mandatoryFields.length; i ++) {
            ms = mandatoryFields[i].split("/");
            // Since validate() sets whole alias groups together, a mandatory entry written like
            // its accept group is met by giving any one of its aliases.
            for (int n = 0; n < ms.length; n ++) {
                if (this.getProperty(ms[n]) == null) {
                    System.err.println(new StringBuffer("Parameter '")
                        .append(mandatoryFields[i])
                        .append("' is needed,  use '?/-?/-h/--help' for help.").toString());
                    return false;
                }
            }
        }
        
        return true;
    }
    
    private void printUsage() {
        if (helpInfo.length > 0)
            for (int i = 0; i < helpInfo.length; i ++)
                System.out.println(helpInfo[i]);
        System.out.println("?/-?/-h/--help, for help");
    }
    
    /**
     * Returns the complete alias group of the first entry containing key, or null when no entry
     * matches.
     */
    private String[] contains(String key, String[] keys) {
        for (int i = 0; i < keys.length; i ++) {
            String[] ks = keys[i].split("/");
            for (int n = 0; n < ks.length; n ++)
                if (ks[n].equals(key))
                    return ks;
        }
        return null;
    }
}
