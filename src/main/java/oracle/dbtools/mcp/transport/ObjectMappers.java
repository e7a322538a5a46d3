/*
 * Holds one shared Jackson ObjectMapper, handed out by defaultMapper.
 */
package oracle.dbtools.mcp.transport;

import com.fasterxml.jackson.databind.ObjectMapper;

final class ObjectMappers {

	private static final ObjectMapper DEFAULT = new ObjectMapper();

	static ObjectMapper defaultMapper() {
		return DEFAULT;
	}
}
