package com.ibm.kc.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class MimeTypeHelperTest {
  @Test
  void typesComeFromTheShippedList() {
    assertEquals("application/pdf", MimeTypeHelper.get("docs/Guide.PDF?lang=en"));
    assertEquals("*/*", MimeTypeHelper.get("archive.unknownext"));
  }
}
