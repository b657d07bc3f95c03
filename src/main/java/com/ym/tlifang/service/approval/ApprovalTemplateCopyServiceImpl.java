/*
 * Reads and writes approval copy records through the inherited dao and exposes them as a Dubbo
 * service with a 30-second call timeout. The lookup and the apply-id update are both keyed by a
 * pair of string ids. findCopyListByApplyId turns raw query rows into UserModel objects.
 */
package com.ym.tlifang.service.approval;

import com.alibaba.dubbo.config.annotation.Service;
import com.ym.tlifang.approval.ApprovalTemplateCopy;
import com.ym.tlifang.dao.approval.ApprovalTemplateCopyDao;
import com.ym.tlifang.model.user.UserModel;
import com.ym.tlifang.service.AbstractBaseService;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Component;

@Component
@Service(interfaceClass = ApprovalTemplateCopyService.class,timeout = 30000,retries = -1)
public class ApprovalTemplateCopyServiceImpl extends AbstractBaseService<ApprovalTemplateCopy, ApprovalTemplateCopyDao> implements ApprovalTemplateCopyService {


    @Override
    public ApprovalTemplateCopy save(ApprovalTemplateCopy approvalTemplateCopy){
        return super.save(approvalTemplateCopy);

    }

    public ApprovalTemplateCopy findByMongotemplateIdAndMongodbId(String mongotemplateId, String mongodbId) {
        return dao.findByMongotemplateIdAndMongodbId(mongotemplateId,mongodbId);
    }

    public void updateByMongotemplateIdAndMongodbId(String mongotemplateId, String mongodbId, Long applyId) {
        dao.updateByMongotemplateIdAndMongodbId(mongotemplateId,mongodbId,applyId);
    }

    public List<UserModel> findCopyListByApplyId(Long applyId) {
        List<UserModel> datas = new ArrayList<>();
        List<Object> objects = dao.findCopyListByApplyId(applyId);
        // A null or empty dao result gives back an empty list, never null.
        if(objects!=null&&objects.size()>0){
            for(Object obj:objects){
                Object[] objs = (Object[]) obj;
                // Each row is read as an array: column 0 is parsed to a Long through its text
                // form, and columns 1 and 2 are cast to String. A row [12, "a", "b"] becomes
                // UserModel(12L, "a", "b"). A null column 0 throws NullPointerException.
                UserModel userModel = new UserModel(Long.valueOf(objs[0].toString()),(String)objs[1],(String)objs[2]);
                datas.add(userModel);
            }
        }
        return datas;
    }

}
