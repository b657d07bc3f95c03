/*
 * Manages reminds, the per-user records linking recipients to a proclamation, and serves pages of
 * proclamations as seen by one user. Listing joins each proclamation row with the caller's own
 * remind status. Creating a proclamation saves it through ProclamationService, writes one remind
 * per recipient, then asks ProclamationService to send notices, so the reminds exist before anyone
 * is notified.
 */
package com.ym.tlifang.service.proclamation;

import com.alibaba.dubbo.config.annotation.Service;
import com.ym.tlifang.PageInfo;
import com.ym.tlifang.dao.proclamation.ProclamationRemindDao;
import com.ym.tlifang.model.proclamation.ProclamationModel;
import com.ym.tlifang.proclamation.Proclamation;
import com.ym.tlifang.proclamation.ProclamationRemind;
import com.ym.tlifang.service.AbstractBaseService;
import com.ym.tlifang.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Component;

@Component
@Service(interfaceClass = ProclamationRemindService.class, timeout = 100000, retries = -1)
public class ProclamationRemindServiceImpl extends AbstractBaseService<ProclamationRemind, ProclamationRemindDao> implements ProclamationRemindService {


    @Autowired
    private ProclamationService proclamationService;

    @Override
    public ProclamationRemind save(ProclamationRemind proclamationRemind) {
        // Saves through the dao directly rather than through the inherited save.
        return dao.save(proclamationRemind);
    }

    @Override
    public List<Long> findUserIdsByProclamationId(Long proclamationId) {
        return dao.findUserIdsByProclamationId(proclamationId);
    }

    @Override
    public List<ProclamationRemind> findByProclamationIdAndDelFlagFalse(Long proclamationId) {
        return dao.findByProclamationIdAndDelFlagFalse(proclamationId);
    }

    @Override
    public ProclamationRemind findByProclamationIdAndUserIdAndDelFlagFalse(Long proclamationId, Long userId) {
        return dao.findByProclamationIdAndUserIdAndDelFlagFalse(proclamationId, userId);
    }

    /**
     * An empty type lists what the user published, of any type, and "2" what the user received, of
     * any type (the DAO's TypeAll query). Any other value lists what the user received of exactly
     * that type. status is passed unchanged in all three cases. Each row
     * carries the caller's own remind status, or none where the caller has no remind (a publisher
     * who is not among the recipients).
     */
    public PageInfo<Proclamation> findByUserIdAndCompanyIdAndDelFlagFalse(Long userId, Long companyId, String status, String type, Integer pageNo, Integer pageSize) {
        // Empty pageNo and pageSize fall back to 1 and 10; pageNo 2 with size 20 becomes 0-based
        // page index 1, rows 21 to 40.
        pageNo = StringUtils.isEmpty(pageNo) ? 1 : pageNo;
        Pageable pageable = new PageRequest(pageNo - 1, StringUtils.isEmpty(pageSize) ? 10 : pageSize);
        PageInfo page;
        if (StringUtils.isEmpty(type)) {
            page = PageInfo.fromPage(dao.findByUserIdAndCompanyIdAndStatusAndDelFlagFalse(userId, companyId, status, pageable));
        } else if ("2".equals(type)) {
            page = PageInfo.fromPage(dao.findByUserIdAndCompanyIdAndStatusAndTypeAllAndDelFlagFalse(userId, companyId, status, pageable));
        } else {
            page = PageInfo.fromPage(dao.findByUserIdAndCompanyIdAndStatusAndTypeAndDelFlagFalse(userId, companyId, status, type, pageable));
        }

        // The page's Proclamation rows are replaced by ProclamationModel rows, so the returned
        // rows are models.
        if (page != null) {
            List<Proclamation> proclamations = page.getRows();
            List<ProclamationModel> list = new ArrayList<>();
            for (Proclamation proclamation : proclamations) {
                // One remind lookup per row; the publisher's name comes from
                // proclamation.getUser(), which must be loaded for each row.
                ProclamationRemind proclamationRemindUser = findByProclamationIdAndUserIdAndDelFlagFalse(proclamation.getId(), userId);
                ProclamationModel pageModel = new ProclamationModel(proclamation.getId(), proclamation.getName(), proclamation.getSnippet(), proclamation.getUser().getName(), proclamationRemindUser == null ? null : proclamationRemindUser.getStatus(), proclamation.getCreateDate(), proclamation.getUpdateDate());
                list.add(pageModel);
            }
            page = page.setRows(list);
        }

        return page;
    }


    public Proclamation createProclamation(Proclamation proclamation, Long[] addUserIds) {
        // Saving first gives the proclamation its id, which every new remind stores.
        proclamation = proclamationService.save(proclamation);
        if (!StringUtils.isEmpty(addUserIds)) {
            ProclamationRemind proclamationRemind;
            // Each listed user gets a fresh remind with status "0"; a user listed twice gets two
            // reminds.
            for (Long userId : addUserIds) {
                proclamationRemind = new ProclamationRemind(userId, "0", proclamation.getId());
                this.save(proclamationRemind);
            }
        }
        // The array is copied into a list for addProclamationNotice; a null array yields an empty
        // list.
        List<Long> userIds = new ArrayList<>();
        if (addUserIds != null) {
            for (Long userId : addUserIds) {
                userIds.add(userId);
            }
        }
        // A failure while sending notices is printed and swallowed, so the saved proclamation and
        // its reminds stay and are still returned.
        try {
            proclamationService.addProclamationNotice(proclamation, userIds);
        }catch (Exception e){
            System.out.println(e.toString());
        }
        return proclamation;
    }

    @Override
    public int countByProclamations(Long userId, Long companyId) {
        return dao.countByProclamations(userId, companyId);
    }


}
