/*
 * Keeps the connection properties in a table with lower-cased keys, so every getter matches names
 * without regard to case. The typed getters fall back to their defaults when a property is absent.
 * getReportContext loads a table's schema from a JSON resource next to this class and turns it
 * into the settings and ColumnMetadata list that a ReportContext carries. One ResultCache lives as
 * long as this object and is handed out on each call.
 */
package TalmeLio;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;

import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * The connection's properties (names without regard to case), its result cache, and the table
 * schemas shipped under TalmeLio/schema/.
 */
public class ConnectionConfig implements Connection {
    private Hashtable<String, String> properties = new Hashtable<String, String>();
    private ResultCache resultCache = new ResultCache();

    public ConnectionConfig(Properties props) {
        for (String name : props.stringPropertyNames()) {
            // Keys are stored in lower case; getProperty lower-cases its argument the same way, so
            // "OAuthClientId" and "oauthclientid" find one entry.
            this.properties.put(name.toLowerCase(), props.getProperty(name));
        }
    }

    public String getProperty(String name) {
        return this.properties.get(name.toLowerCase());
    }

    public int getIntProperty(String name, int defaultValue) {
        String value = this.getProperty(name);
        // A missing or blank value gives the default, e.g. "" with default 30 gives 30; any other
        // text goes to StringUtils.parseInt.
        return StringUtils.isBlank(value) ? defaultValue : StringUtils.parseInt(value);
    }

    public boolean getBooleanProperty(String name, boolean defaultValue) {
        // A missing property (null) is passed on to StringUtils.parseBoolean together with the
        // default.
        return StringUtils.parseBoolean(this.getProperty(name), defaultValue);
    }

    public String getCatalog() {
        return this.getProperty("Catalog");
    }

    public String getSchema() {
        return this.getProperty("Schema");
    }

    public ResultCache getResultCache() {
        return this.resultCache;
    }

    public ReportContext getReportContext(String catalog, String schema, String table) throws ApiException {
        // The name is relative to this class's package, so table "Report" is read from
        // TalmeLio/schema/report.json; lower-casing lets any spelling of the name find the file.
        InputStream in = table == null ? null : ConnectionConfig.class.getResourceAsStream("schema/" + table.toLowerCase() + ".json");
        if (in == null) {
            // A null table name and a name with no schema file both end here, as an SQL error.
            throw ErrorFactory.create(393220, ErrorCategory.SQL, "The table '{0}' does not exist.", table);
        }
        // try-with-resources closes the stream even when parsing fails.
        try (in) {
            com.fasterxml.jackson.databind.JsonNode root = new ObjectMapper().readTree(in);
            Hashtable<String, String> settings = new Hashtable<String, String>();
            // Each entry of the "properties" object becomes a text setting; when "properties" is
            // absent, path() gives a missing node, which has no entries.
            for (Map.Entry<String, com.fasterxml.jackson.databind.JsonNode> property : root.path("properties").properties()) {
                settings.put(property.getKey(), property.getValue().asText());
            }
            ArrayList<ColumnMetadata> columns = new ArrayList<ColumnMetadata>();
            for (com.fasterxml.jackson.databind.JsonNode column : root.path("columns")) {
                Hashtable<String, String> attributes = new Hashtable<String, String>();
                for (Map.Entry<String, com.fasterxml.jackson.databind.JsonNode> attribute : column.path("attributes").properties()) {
                    attributes.put(attribute.getKey(), attribute.getValue().asText());
                }
                // A column without "type" (or with a non-numeric one) defaults to Types.VARCHAR,
                // and one without "transformed" is untransformed.
                columns.add(new ColumnMetadata(column.path("name").asText(), column.path("type").asInt(Types.VARCHAR), column.path("transformed").asBoolean(false), attributes));
            }
            return new ReportContext(table, settings, columns);
        }
        catch (IOException ex) {
            // Unreadable or malformed JSON becomes a data-source error carrying the parser's
            // message.
            throw ErrorFactory.create(0, "Could not read the schema of table '{0}': {1}", table, ex.getMessage());
        }
    }
}
