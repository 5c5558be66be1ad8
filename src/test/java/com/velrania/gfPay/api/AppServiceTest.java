/*
 * Drives AppService's tick loop by hand. Each task's runnable records its name in a shared list,
 * so the order in which tasks ran can be compared as one string.
 */
package com.velrania.gfPay.api;

import com.velrania.gfPay.bean.UnhandledTask;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class AppServiceTest {
    private final List<String> ran = new ArrayList<>();

    private UnhandledTask task(final String name, int priority) {
        UnhandledTask task = new UnhandledTask();
        task.priority = priority;
        task.runnable = new Runnable() {
            @Override
            public void run() {
                ran.add(name);
            }
        };
        return task;
    }

    @Test
    public void everyThirdTickRunsTheLowestPriorityTaskAddedLast() {
        AppService service = new AppService(null);
        service.addTask(task("a", 3));
        service.addTask(task("b", 1));
        service.addTask(task("c", 1));
        service.addTask(task("never", 9));

        // Two ticks run nothing. The third runs "c", the later-added of the two priority-1 tasks,
        // ahead of "b".
        service.onTick();
        service.onTick();
        assertEquals(0, ran.size());
        service.onTick();
        assertEquals("[c]", ran.toString());
        for (int i = 0; i < 9; i++) {
            service.onTick();
        }
        // Nine more ticks add only "b" and then "a"; the priority-9 task has still not run.
        assertEquals("[c, b, a]", ran.toString());
    }
}
