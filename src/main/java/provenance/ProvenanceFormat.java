package provenance;

public enum ProvenanceFormat {
    JSON,

    PROVN;

    /**
     * Parses the input and returns the format if it is known, null otherwise.
     *
     * PROVN is matched on the first four characters of the input,
     * JSON is matched case-insensitively on the whole input.
     *
     * @param format to search for
     * @return matching provenance format, null if input is not known
     */
    public static ProvenanceFormat parseFormat(String format){
        // Any input starting with "PROV" matches, case-sensitively.
        if(format.startsWith(PROVN.name().substring(0, 4))){
            return ProvenanceFormat.PROVN;
        }
        else if(JSON.name().equalsIgnoreCase(format)){
            return ProvenanceFormat.JSON;
        }

        return null;
    }
}
