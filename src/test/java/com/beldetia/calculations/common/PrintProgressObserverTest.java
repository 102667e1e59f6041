package com.beldetia.calculations.common;

import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class PrintProgressObserverTest {

    @Test
    void subTasksCreditTheirStepsWhenDone() {
        List<String> lines = new ArrayList<>();
        PrintProgressObserver po = new PrintProgressObserver(lines::add, "main", 0);
        po.switchToDeterminate(10);
        try (SubProgressObserver sub = po.subTask("part", 4)) {
            sub.worked(2);
            sub.worked(2);
        }
        po.worked(6);
        po.done();
        po.done();
        assertEquals(10, po.stopwatch().workUnits());
        // two lines of the subtask, its close, the credit, the last worked and one done
        assertEquals(6, lines.size());
        assertTrue(lines.get(0).startsWith("part"), lines.get(0));
        assertTrue(lines.get(5).contains("main") && lines.get(5).endsWith("(10 of 10; 100 %)"), lines.get(5));
    }
}
