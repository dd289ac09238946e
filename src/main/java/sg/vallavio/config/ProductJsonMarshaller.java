/*
 * Reads and writes Product with a plain Gson, requiring isValid in both directions so only valid
 * products are parsed or written.
 */
package sg.vallavio.config;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import sg.vallavio.config.product.Product;

public class ProductJsonMarshaller extends JsonMarshaller<Product> {

	private Gson gson = new Gson();

	@Override
	public Product fromJson(String json) throws ConfigParserException {

		try{
			// Gson returns null for null or empty text, so such input fails as invalid rather than
			// through a separate null check.
			Product product = gson.fromJson(json, Product.class); 
			if(product == null || !product.isValid()){
				throw new ConfigParserException("product is invalid");
			}
			
			return product;
		} catch (JsonSyntaxException ex){
			throw new ConfigParserException(ex);
		}
	}

	@Override
	public String toJson(Product product) throws ConfigParserException {
		if(product == null || !product.isValid()){
			throw new ConfigParserException("cannot serialise invalid config");
		}
		
		return gson.toJson(product);
	}
}
