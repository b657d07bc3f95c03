/*
 * Exposes NoteUserRelation persistence over Dubbo and Spring, with save passing straight to the
 * inherited AbstractBaseService save.
 */
package com.ym.tlifang.service.note;

import com.alibaba.dubbo.config.annotation.Service;
import com.ym.tlifang.dao.note.NoteUserRelationDao;
import com.ym.tlifang.note.NoteUserRelation;
import com.ym.tlifang.service.AbstractBaseService;

import org.springframework.stereotype.Component;

@Component
@Service(interfaceClass = NoteUserRelationService.class, timeout = 30000, retries = -1)
public class NoteUserRelationServiceImpl extends AbstractBaseService<NoteUserRelation, NoteUserRelationDao> implements NoteUserRelationService {

    @Override
    public NoteUserRelation save(NoteUserRelation noteUserRelation){
        return super.save(noteUserRelation);
    }

}
