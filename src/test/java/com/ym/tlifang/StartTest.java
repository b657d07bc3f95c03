/*
 * Checks that the provider context from BaseTest exports exactly the classes in the service
 * package that carry Dubbo's @Service annotation. It compares a classpath scan with the ref
 * objects of the context's ServiceBeans, then checks that JDBC answers a trivial query and that a
 * Redis value reads back.
 */
package com.ym.tlifang;

import static org.junit.Assert.assertEquals;

import com.alibaba.dubbo.config.spring.ServiceBean;

import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.context.annotation.ClassPathScanningCandidateComponentProvider;
import org.springframework.core.type.filter.AnnotationTypeFilter;

/** The provider starts against MariaDB and Redis and exports every service on Dubbo. */
public class StartTest extends BaseTest {

    @Test
    public void startsAndExportsEveryService() {
        // false turns off the default stereotype filters, so only the Dubbo annotation filter
        // below decides what counts.
        ClassPathScanningCandidateComponentProvider scanner = new ClassPathScanningCandidateComponentProvider(false);
        scanner.addIncludeFilter(new AnnotationTypeFilter(com.alibaba.dubbo.config.annotation.Service.class));
        Set<String> annotated = new TreeSet<>();
        for (BeanDefinition definition : scanner.findCandidateComponents("com.ym.tlifang.service")) {
            annotated.add(definition.getBeanClassName());
        }
        Set<String> exported = new TreeSet<>();
        for (ServiceBean<?> bean : context.getBeansOfType(ServiceBean.class).values()) {
            // Runtime-generated proxy subclasses carry "$$" in their class name; cutting from the
            // first "$$" maps such a name back to the plain class so it matches the scanned name.
            exported.add(bean.getRef().getClass().getName().replaceAll("\\$\\$.*", ""));
        }
        assertEquals(annotated, exported);
        assertEquals(Integer.valueOf(1), jdbc.queryForObject("select 1", Integer.class));
        redis.opsForValue().set("tlf_start_test", "1");
        assertEquals("1", redis.opsForValue().get("tlf_start_test"));
    }
}
