/*
 * Stand-in for the MiniTemplator template engine, which no registry serves: only the members the
 * plain-text report calls. It fills ${name} variables into the template text; variables that are
 * not set come out empty.
 */
package biz.source_code.miniTemplator;

import java.io.IOException;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MiniTemplator {

    private static final Pattern VARIABLE = Pattern.compile("\\$\\{([^}]*)\\}");

    /** What a template is made from. */
    public static class TemplateSpecification {
        public String templateText;
    }

    /** Thrown for a template that cannot be parsed, such as an unclosed "${". */
    public static class TemplateSyntaxException extends RuntimeException {
        private static final long serialVersionUID = 1L;

        public TemplateSyntaxException(String message) {
            super(message);
        }
    }

    private final String templateText;
    private final Map<String, String> variables = new HashMap<String, String>();

    public MiniTemplator(TemplateSpecification spec) throws TemplateSyntaxException {
        templateText = spec.templateText;
        if (VARIABLE.matcher(templateText).replaceAll("").contains("${")) {
            throw new TemplateSyntaxException("unclosed variable in template");
        }
    }

    public void setVariable(String name, String value) {
        variables.put(name, value);
    }

    public void generateOutput(Writer out) throws IOException {
        Matcher m = VARIABLE.matcher(templateText);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            String value = variables.get(m.group(1));
            m.appendReplacement(sb, Matcher.quoteReplacement(value == null ? "" : value));
        }
        m.appendTail(sb);
        out.write(sb.toString());
    }
}
