package app.library2;

import app.net.json.JsonResponse;

/**
 * Base response for configuration data; all subclasses share JsonResponse type 0.
 */
public class ConfigBase extends JsonResponse
{
	public ConfigBase(final int dataType)
	{
		// every kind uses the same base type
		super(0);
	}
}
