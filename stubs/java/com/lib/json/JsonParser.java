// Stand-in for the JSON helper the local search screen holds: the same helper as com.json.parser.JsonParser.
package com.lib.json;

public class JsonParser extends com.json.parser.JsonParser {
}
