package com.ym.tlifang.base;

import static org.junit.Assert.assertEquals;

import com.ym.tlifang.BaseTest;
import com.ym.tlifang.service.task.TaskService;
import com.ym.tlifang.task.Task;

import java.text.SimpleDateFormat;

import org.junit.Test;

/**
 * The workday loop of a task rests on the weekday names and on weeks that run Monday to Sunday:
 * a Sunday due date moves to the next day, the Monday.
 */
public class TaskLoopDateTest extends BaseTest {

    @Test
    public void workdayLoopMovesASundayToTheNextMonday() throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        TaskService taskService = dubbo(TaskService.class);
        Task old = new Task();
        old.setTitle(unique("loop-old-"));
        old.setStatus("1");
        // 2024-05-12 is a Sunday
        old.setDateDue(format.parse("2024-05-12 09:30:00"));
        old = taskService.save(old);
        Task next = new Task();
        String title = unique("loop-next-");
        next.setTitle(title);

        taskService.updateTaskStatus(old.getId(), old, next, "{\"type\":5}");

        assertEquals("2024-05-13 09:30:00", jdbc.queryForObject(
                "select date_format(date_due,'%Y-%m-%d %H:%i:%s') from tlf_task where title = ?", String.class, title));
    }
}
