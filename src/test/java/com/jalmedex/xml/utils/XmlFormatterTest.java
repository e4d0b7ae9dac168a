package com.jalmedex.xml.utils;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * XmlFormatter's main writes an indented copy of a file beside it.
 */
class XmlFormatterTest
{
    @TempDir
    Path dir;

    @Test
    void fileFormattedBesideIt() throws Exception
    {
        Path f = dir.resolve("order.xml");
        Files.write(f, "<order id=\"7\"><item>pen</item><!-- gift --><note/><lines><line>1</line></lines></order>\n"
            .getBytes(StandardCharsets.UTF_8));
        XmlFormatter.main(new String[] {f.toString()});

        String formatted = new String(Files.readAllBytes(dir.resolve("order.xml.formatted")), StandardCharsets.UTF_8);
        assertEquals(String.join("\n",
            "<?xml version=\"1.0\"?>",
            "<order id=\"7\">",
            "\t<item>pen</item>",
            "\t<!-- gift -->",
            "\t<note/>",
            "\t<lines>",
            "\t\t<line>1</line>",
            "\t</lines>",
            "</order>"), formatted.replace("\r\n", "\n").trim());
    }

    @Test
    void attributesAndTextWrappingALineKeepTheBreak() throws Exception
    {
        Path f = dir.resolve("rush.xml");
        Files.write(f, "<order id=\"o-17\"\npriority=\"rush\">pens\nand ink</order>\n".getBytes(StandardCharsets.UTF_8));
        XmlFormatter.main(new String[] {f.toString()});

        String formatted = new String(Files.readAllBytes(dir.resolve("rush.xml.formatted")), StandardCharsets.UTF_8);
        assertTrue(formatted.contains("<order id=\"o-17\"\npriority=\"rush\">pens\nand ink</order>"), formatted);
    }

    @Test
    void aLongStartTagWithoutWhitespaceStaysWhole()
    {
        String name = "n".repeat(90);
        assertEquals(XmlFormatter.PROLOG + "\n<" + name + ">pen</" + name + ">",
            new XmlFormatter().formatXmlText("<" + name + ">pen</" + name + ">"));
    }
}
