package sg.vallavio;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Rewrites the domains of the http(s) URLs in a JSON text: each domain that is a key of the
 * mapping becomes its value. Slashes may be escaped ("http:\/\/"), as org.json writes them.
 */
public class DomainMapper {

    private final Map<String, String> domains;

    public DomainMapper(Map<String, String> domains) {
        this.domains = domains;
    }

    public String mapURLDomains(String json) {
        String result = json;
        for (Map.Entry<String, String> domain : domains.entrySet()) {
            Pattern pattern = Pattern.compile("(https?:(?:\\\\?/){2})" + Pattern.quote(domain.getKey()) + "(?![\\w.-])");
            result = pattern.matcher(result).replaceAll("$1" + Matcher.quoteReplacement(domain.getValue()));
        }
        return result;
    }
}
