/* Stand-in for SQLcl's QueryXMLSupport: <queries><query id="..."><sql>...</sql></query></queries>. */
package oracle.dbtools.raptor.query;

import java.io.InputStream;
import java.sql.Connection;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import oracle.dbtools.common.utils.MetaResource;

public final class QueryXMLSupport {
    private final Map<String, Query> queries;

    private QueryXMLSupport(Map<String, Query> queries) {
        this.queries = queries;
    }

    public static QueryXMLSupport getQueryXMLSupport(MetaResource resource) {
        Map<String, Query> queries = new HashMap<>();
        try (InputStream in = resource.openStream()) {
            NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in)
                    .getElementsByTagName("query");
            for (int i = 0; i < nodes.getLength(); i++) {
                Element query = (Element) nodes.item(i);
                String sql = query.getElementsByTagName("sql").item(0).getTextContent().trim();
                queries.put(query.getAttribute("id"), new Query(sql));
            }
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read queries: " + e.getLocalizedMessage(), e);
        }
        return new QueryXMLSupport(queries);
    }

    /** The query of this id, or null when there is none. */
    public Query getQuery(String id, Connection connection) {
        return queries.get(id);
    }
}
