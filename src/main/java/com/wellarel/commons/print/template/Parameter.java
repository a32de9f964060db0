/*
 * A named parameter from XML whose value expression is evaluated by resolve and then read through
 * getValue.
 */
package com.wellarel.commons.print.template;

import org.simpleframework.xml.Attribute;

public class Parameter {
	@Attribute(required=true)
	public String name;
	@Attribute(required=true,
               name="value")
	public String valueExpression;
	private Object value;

	public Parameter() { }
	public Parameter(String name, Object value) {
		this.name = name;
		this.value = value;
	}
	public Parameter(Parameter source) {
		this.name = source.name;
		this.valueExpression = source.valueExpression;
		this.value = source.value;
	}

	public void resolve(Resolver res) {
		// An expression that is exactly one ${...} fetches the raw object through getData. For
		// example, "${customer}" reads "customer", while "${a}-${b}" fails the test because its
		// first "}" is not the last character, so it is resolved as text. The (name, value)
		// constructor leaves valueExpression null, and resolve then throws.
		if (valueExpression.startsWith("${") && (valueExpression.indexOf("}") == valueExpression.length() - 1))
			value = res.getData(valueExpression.substring(2, valueExpression.length() - 1));
		else
			value = res.resolveText(valueExpression);
	}
	public Object getValue() { return value; }
}
