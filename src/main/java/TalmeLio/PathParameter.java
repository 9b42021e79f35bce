package TalmeLio;

/**
 * A value that fills a {name} placeholder of a URL template.
 */
public class PathParameter {
    private String name;
    private String value;

    /**
     * The name is the placeholder text between the braces.
     */
    public PathParameter(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return this.name;
    }

    public String getValue() {
        return this.value;
    }
}
