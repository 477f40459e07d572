/*
 * An input language reader: turns equation source text into boxes under a container.
 * Implementations are loaded by name (dormevel.parser.<lang>.<lang>) and need a public no-arg ctor.
 */
package dormevel.parser;

import dormevel.app.Handler;
import dormevel.schema.Box;
import dormevel.util.ErrorHandler;

public interface Parser {
	void init(Handler h);

	// macros may be null or ""; syntax errors go to err, the boxes built so far stay in container
	void parse(String src, String macros, Box container, ErrorHandler err) throws Exception;
}
