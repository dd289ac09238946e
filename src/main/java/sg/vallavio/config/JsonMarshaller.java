/*
 * Two-way conversion between a T and JSON text, failing with ConfigParserException.
 */
package sg.vallavio.config;

public abstract class JsonMarshaller<T> {

	public abstract T fromJson(String json) throws ConfigParserException;
	
	public abstract String toJson(T t) throws ConfigParserException;  
}
