/*
 * An immutable reference to a table by catalog, schema, name and optional alias. It is built
 * through create and the Builder, where the alias may be set before build. clone and build each
 * make a new TableRef from the same four strings.
 */
package TalmeLio;

public class TableRef
  implements SqlExpression
{
  private final String catalog;
  private final String schema;
  private final String name;
  private final String alias;

  private TableRef(String catalog, String schema, String name, String alias) {
    this.catalog = catalog;
    this.schema = schema;
    this.name = name;
    this.alias = alias;
  }

  public static Builder create(String catalog, String schema, String name) {
    return new Builder(catalog, schema, name);
  }

  public String getCatalog() {
    return catalog;
  }

  public String getSchema() {
    return schema;
  }

  public String getName() {
    return name;
  }

  public String getAlias() {
    return alias;
  }

  @Override
  public Object clone() {
    return new TableRef(catalog, schema, name, alias);
  }

  public static class Builder
  {
    private final String catalog;
    private final String schema;
    private final String name;
    private String alias;

    private Builder(String catalog, String schema, String name) {
      this.catalog = catalog;
      this.schema = schema;
      this.name = name;
    }

    /**
     * Package-private, so only TalmeLio code can set an alias. It returns the builder for
     * chaining, and a later call replaces an earlier alias.
     */
    Builder alias(String alias) {
      this.alias = alias;
      return this;
    }

    public TableRef build() {
      return new TableRef(catalog, schema, name, alias);
    }
  }
}
