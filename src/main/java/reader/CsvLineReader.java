package reader;

/**
 * Reads the values of one CSV line in order. A value in double quotes may hold commas, line
 * breaks and doubled quotes; it is handed on with its quotes, as StringEscapeUtils.unescapeCsv
 * takes it.
 */
public final class CsvLineReader {

    private final String line;
    private int position;

    private CsvLineReader(String line) {
        this.line = line;
    }

    public static CsvLineReader open(String line) {
        return new CsvLineReader(line);
    }

    /**
     * An empty line has no value; otherwise every comma starts one more.
     */
    public boolean hasNext() {
        return !line.isEmpty() && position <= line.length();
    }

    public String nextValue() {
        int end = position;
        boolean quoted = false;
        while (end < line.length() && (quoted || line.charAt(end) != ',')) {
            if (line.charAt(end) == '"') {
                quoted = !quoted;
            }
            end++;
        }
        String value = line.substring(position, end);
        position = end + 1;
        return value;
    }
}
