package com.evtenia.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evtenia.commons.util.AdminRoleType;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.core.kms.KeyVaultAPI;
import com.evtenia.ga.core.kms.KeyVaultType;
import com.evtenia.ga.data.db.kms.KeyVaultDAO;
import com.evtenia.ga.data.db.kms.KeyVaultVO;
import com.evtenia.ga.data.db.resource.ResourceTypeDAO;
import com.evtenia.ga.data.db.resource.ResourceTypeVO;
import com.evtenia.ga.data.db.user.RoleDAO;
import com.evtenia.ga.data.db.user.RoleVO;
import com.evtenia.ga.core.taskregistry.TaskRegistry;
import com.evtenia.ga.core.taskregistry.TaskRegistryEntry;
import com.evtenia.ga.projects.Task;
import com.evtenia.ga.projects.TaskRegistryFactory;
import com.evtenia.ga.projects.resources.Resource;

import java.io.File;
import java.lang.reflect.Field;
import java.sql.Connection;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ToolsWorkerTest {

	@BeforeAll
	static void home() {
		// This uses the same home as TestHome, made absolute.
		File home = new File(System.getProperty(SystemInfo.HOME_PROPERTY, "target/test-home"));
		System.setProperty(SystemInfo.HOME_PROPERTY, home.getAbsolutePath());
	}

	@Test
	void firstStartCreatesTheEmbeddedDatabaseOnceWithRolesAndVaults() throws Exception {
		ToolsWorker.createEmbeddedDatabase();
		// a later start finds the tables and inserts nothing twice
		ToolsWorker.createEmbeddedDatabase();

		Connection con = RDBMSDataSource.getConnection();
		try {
			List<RoleVO> roles = RoleDAO.getRoles(con);
			// Each AdminRoleType must appear exactly once by id, with its name and a policy
			// containing "Statement".
			for (AdminRoleType type : AdminRoleType.values()) {
				List<RoleVO> found = roles.stream().filter(r -> r.getId() == type.getId()).collect(Collectors.toList());
				assertEquals(1, found.size(), type.name());
				assertEquals(type.getName(), found.get(0).getName());
				assertTrue(found.get(0).getPolicy().contains("\"Statement\""), type.name());
			}
			List<KeyVaultVO> system = KeyVaultDAO.getKeyVaults(con, KeyVaultType.SYSTEM);
			assertEquals(KeyVaultAPI.SYSTEM_KEY_VAULT_ID, system.get(0).getId());
			assertTrue(KeyVaultDAO.getKeyVaultIds(con, 1).contains(KeyVaultAPI.DEFAULT_KEY_VAULT_ID));
		} finally {
			RDBMSDataSource.closeConnection(con);
		}
	}

	/**
	 * The compiler finds a task's class through the registry by "tag version", and a new resource is
	 * made of its type's bean class: every default row must name a class of the code under the name
	 * that class itself uses.
	 */
	@Test
	void defaultTasksAndResourceTypesNameTheirClassesUnderTheirOwnNames() throws Exception {
		ToolsWorker.createEmbeddedDatabase();

		TaskRegistry registry = TaskRegistryFactory.getTaskRegistry(TaskRegistryFactory.Type.RDBMS);
		assertFalse(registry.getAllEntries().isEmpty());
		for (TaskRegistryEntry entry : registry.getAllEntries()) {
			// Registry keys are the tag and the version joined by one space.
			Class<?> c = Class.forName(registry.getImplClass(entry.getTag() + " " + entry.getVersion()));
			assertTrue(Task.class.isAssignableFrom(c), c.getName());
			try {
				Field tag = c.getField("TAG_NAME");
				// An inherited public TAG_NAME belongs to a parent class, so only a field declared
				// on the class itself is compared.
				if (tag.getDeclaringClass() == c)
					assertEquals(tag.get(null), entry.getTag(), c.getName());
			} catch (NoSuchFieldException e) {
				// report tasks take their tag from their report
			}
		}

		Connection con = RDBMSDataSource.getConnection();
		try {
			List<ResourceTypeVO> types = ResourceTypeDAO.getResourceTypes(con, false);
			assertFalse(types.isEmpty());
			for (ResourceTypeVO type : types) {
				// Every bean class must have a no-argument constructor this test can call. The
				// resource it makes must report the row's code.
				Resource r = (Resource) Class.forName(type.getBeanClass()).getDeclaredConstructor().newInstance();
				assertEquals(type.getCode(), r.getResourceType(), type.getBeanClass());
			}
		} finally {
			RDBMSDataSource.closeConnection(con);
		}
	}
}
