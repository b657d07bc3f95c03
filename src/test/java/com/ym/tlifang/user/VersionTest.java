/*
 * Tests VersionNoService.findLastVerionNo and VersionService.findByIdAndDelFlagFalse against rows
 * inserted directly with jdbc. Releases carry a platform type, a released state and an English and
 * a Chinese message. The service must pick the newest released row of the asked type and the
 * message for the caller's country code, and it must refuse type 3 and an empty type with
 * PARAM_ERROR. Plan levels are found by id and hidden once soft-deleted.
 */
package com.ym.tlifang.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ym.tlifang.ResultModel;
import com.ym.tlifang.ResultStatus;
import com.ym.tlifang.service.version.VersionNoService;
import com.ym.tlifang.service.version.VersionService;
import com.ym.tlifang.version.VersionLevel;
import com.ym.tlifang.version.VersionNo;

import org.junit.Test;

/** The newest release of a platform type, and a plan's limits. */
public class VersionTest extends UserTestBase {

    /**
     * Both messages embed the version number, so each assertion can tell which row and which
     * language came back.
     */
    private void release(int type, boolean state, String no) {
        jdbc.update("insert into tlf_version_no (type, state, version_no, update_msg, zh_update_msg, del_flag, create_date) values (?, ?, ?, ?, ?, 0, now())",
                type, state, no, "fixes " + no, "修复 " + no);
    }

    @Test
    public void newestReleasedVersionOfAType() {
        String older = unique("1.");
        String newer = unique("2.");
        // Two released rows are followed by an unreleased one. The answer must be newer, the later
        // released row, even though the state-false row was inserted last.
        release(2, true, older);
        release(2, true, newer);
        release(2, false, unique("3."));
        ResultModel result = dubbo(VersionNoService.class).findLastVerionNo("2", "US");
        assertEquals(ResultStatus.SUCCESS.getCode(), result.getCode());
        VersionNo version = (VersionNo) result.getData();
        assertEquals(newer, version.getVersionNo());
        assertEquals("fixes " + newer, version.getUpdateMsg());
    }

    @Test
    public void chineseCallerGetsTheChineseMessage() {
        String no = unique("4.");
        release(1, true, no);
        // "CN" selects the Chinese message, and the same row asked for with "US" gives the English
        // one.
        VersionNo version = (VersionNo) dubbo(VersionNoService.class).findLastVerionNo("1", "CN").getData();
        assertEquals("修复 " + no, version.getUpdateMsg());
        version = (VersionNo) dubbo(VersionNoService.class).findLastVerionNo("1", "US").getData();
        assertEquals("fixes " + no, version.getUpdateMsg());
    }

    @Test
    public void otherTypesAreRefused() {
        assertEquals(ResultStatus.PARAM_ERROR.getCode(), dubbo(VersionNoService.class).findLastVerionNo("3", "US").getCode());
        assertEquals(ResultStatus.PARAM_ERROR.getCode(), dubbo(VersionNoService.class).findLastVerionNo("", "US").getCode());
    }

    @Test
    public void versionLevelLimits() {
        jdbc.update("insert into tlf_version_level (name, size, default_member, del_flag, create_date) values (?, 1073741824, 50, 0, now())", unique("plan"));
        // max(id) finds the row just inserted, which holds only if nothing else inserts a level at
        // the same time.
        Long id = jdbc.queryForObject("select max(id) from tlf_version_level", Long.class);
        VersionLevel level = dubbo(VersionService.class).findByIdAndDelFlagFalse(id);
        assertEquals(Long.valueOf(1073741824L), level.getSize());
        assertEquals(Integer.valueOf(50), level.getDefaultMember());

        jdbc.update("update tlf_version_level set del_flag = 1 where id = ?", id);
        assertNull(dubbo(VersionService.class).findByIdAndDelFlagFalse(id));
        // No row has id -1, so this lookup also gives null rather than failing.
        assertNull(dubbo(VersionService.class).findByIdAndDelFlagFalse(-1L));
    }
}
