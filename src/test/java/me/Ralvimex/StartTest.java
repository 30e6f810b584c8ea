package me.Ralvimex;

import java.util.List;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class StartTest {

    @Test
    void startsAndAnswersHelp() {
        assertTrue(TestServer.plugin().isEnabled());
        TestServer.join("Starter");
        List<String> lines = TestServer.received("Starter", "Starter /help");
        assertTrue(lines.stream().anyMatch(l -> l.contains("Commands:")), lines.toString());
        assertTrue(lines.stream().anyMatch(l -> l.contains("/help")), lines.toString());
    }
}
