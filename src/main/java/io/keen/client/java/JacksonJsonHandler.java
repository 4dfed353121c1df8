/*
 * Converts JSON to and from string-keyed maps using a single Jackson ObjectMapper per handler, set
 * up once in the constructor.
 */
package io.keen.client.java;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.type.MapType;
import com.fasterxml.jackson.databind.type.TypeFactory;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.Map;

/**
 * A {@link KeenJsonHandler} that reads/writes JSON via the Jackson JSON library.
 */
class JacksonJsonHandler implements KeenJsonHandler {
  /**
   * Built once and shared, so readJson always yields a Map with String keys and untyped values.
   */
  private static final MapType MAP_TYPE = TypeFactory.defaultInstance().constructMapType(Map.class,
      String.class, Object.class);

  private final ObjectMapper mapper = new ObjectMapper();

  @Override
  public Map<String, Object> readJson(Reader reader) throws IOException {
    return mapper.readValue(reader, MAP_TYPE);
  }

  @Override
  public void writeJson(Writer writer, Map<String, ?> map) throws IOException {
    mapper.writeValue(writer, map);
  }

  JacksonJsonHandler() {
    // Turning off timestamp output makes Jackson write dates as text instead of numbers.
    mapper.configure(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS, false);
  }
}
