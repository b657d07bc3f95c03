/*
 * Tests WorkReportService on four reports in one fresh company: one the sender addresses to
 * itself, one sent to the boss, one copied to the boss, and an unsent draft. Each query (the
 * mailbox by type string, copyTo, receive, findTabTwo, findAllReceive and the unread count) must
 * pick its own subset of these by the receiveType, tab, sendOut and looked flags. The detail text
 * is stored with escape sequences, which the mailbox returns unescaped.
 */
package com.ym.tlifang.workreport;

import static org.junit.Assert.assertEquals;

import com.ym.tlifang.BaseTest;
import com.ym.tlifang.PageInfo;
import com.ym.tlifang.Rows;
import com.ym.tlifang.service.workreport.WorkReportDetailService;
import com.ym.tlifang.service.workreport.WorkReportService;

import java.util.Arrays;

import org.junit.Test;

/**
 * Work reports: the mailbox by type, copies, receive, the unread count.
 */
public class WorkReportTest extends BaseTest {

    /**
     * Saves a report with every flag given by position, so the boolean arguments must keep the
     * order of the setters below.
     */
    private WorkReport report(long company, long detail, long send, long receive, boolean receiveType, boolean tab, boolean sendOut,
                              boolean looked) {
        WorkReport report = new WorkReport();
        report.setCompanyId(company);
        report.setDetailId(detail);
        report.setSendId(send);
        report.setReceiveId(receive);
        report.setReceiveType(receiveType);
        report.setTab(tab);
        report.setSendOut(sendOut);
        report.setLooked(looked);
        return dubbo(WorkReportService.class).save(report);
    }

    private long ids(PageInfo page) {
        // Gives the id of the only row when the page holds exactly one. Otherwise it gives the
        // negated total, so a wrong count fails with, say, -2 for two rows instead of an id.
        return page.getTotal() == 1 ? ((WorkReport) page.getRows().get(0)).getId() : -page.getTotal();
    }

    @Test
    public void mailboxCopiesReceiveAndUnreadCount() {
        WorkReportService reports = dubbo(WorkReportService.class);
        // Fresh company and user ids keep reports from other tests out of the totals and counts
        // asserted here.
        long company = Rows.newId(), boss = Rows.newId(), me = Rows.newId();
        WorkReportDetail detail = new WorkReportDetail();
        detail.setTheme("\\u5468\\u62a5 week");
        detail.setContent("done\\n");
        long detailId = dubbo(WorkReportDetailService.class).save(detail).getId();
        assertEquals("done\\n", dubbo(WorkReportDetailService.class).findByIdAndDelFlagFalse(detailId).getContent());

        WorkReport own = report(company, detailId, me, me, true, true, true, true);
        WorkReport toBoss = report(company, detailId, me, boss, true, false, true, false);
        WorkReport copy = report(company, detailId, me, boss, false, false, true, true);
        WorkReportDetail next = new WorkReportDetail();
        next.setTheme("next");
        WorkReport draft = report(company, dubbo(WorkReportDetailService.class).save(next).getId(), me, me, true, true, false, false);

        // For the boss, type "0" finds both toBoss and copy, the two reports the boss received.
        PageInfo received = reports.mailbox(company, boss, "0", 1, 10);
        assertEquals(2, received.getTotal());
        WorkReport first = (WorkReport) received.getRows().get(0);
        assertEquals("周报 week", first.getWorkReportDetail().getTheme());
        assertEquals("done\n", first.getWorkReportDetail().getContent());
        assertEquals((long) own.getId(), ids(reports.mailbox(company, me, "1", 1, 10)));
        // The draft is the only unsent report, and a null page number and size are accepted here.
        assertEquals((long) draft.getId(), ids(reports.mailbox(company, me, "2", null, null)));
        assertEquals((long) toBoss.getId(), ids(reports.mailbox(company, boss, "3", 1, 10)));
        assertEquals((long) copy.getId(), ids(reports.mailbox(company, boss, "4", 1, 10)));
        assertEquals((long) copy.getId(), ids(reports.mailbox(company, boss, null, 1, 10)));
        // The detail service still returns the stored, escaped text, unlike the mailbox rows read
        // above.
        assertEquals("done\\n", dubbo(WorkReportDetailService.class).findByIdAndDelFlagFalse(detailId).getContent());

        assertEquals(Arrays.asList(copy.getId()), reports.copyTo(detailId).stream().map(WorkReport::getId).collect(java.util.stream.Collectors.toList()));
        assertEquals(own.getId(), reports.receive(detailId).getId());
        assertEquals(toBoss.getId(), reports.findTabTwo(detailId).get(0).getId());
        assertEquals(2, reports.findAllReceive(detailId).size());
        // The id -1 matches nothing and is dropped, leaving two.
        assertEquals(2, reports.findByIdInAndDelFlagFalse(Arrays.asList(own.getId(), copy.getId(), -1L)).size());
        assertEquals(detailId, (long) reports.findByIdAndDelFlagFalse(toBoss.getId()).getDetailId());

        // Only toBoss is unread by the boss, because copy was saved already looked. Marking toBoss
        // looked brings the count to zero.
        assertEquals(1, reports.countByCompanyIdAndReceiveIdAndSendOutTrueAndLookedFalseAndDelFlagFalse(company, boss));
        toBoss.setLooked(true);
        reports.save(toBoss);
        assertEquals(0, reports.countByCompanyIdAndReceiveIdAndSendOutTrueAndLookedFalseAndDelFlagFalse(company, boss));
    }
}
