/*
 * Enumerates six application types, each with a fixed id string and a name string, readable only
 * through getters.
 */
package com.caltetro.logsystem.client.enums;

/**
 * 应用类型
 * 
 */
public enum ApplicationTypes {
	LIMS_CORE_PROFESSION("Lims_Core_Profession", "LimsCoreProfession"),
	LIMS_CORE_GZATA("Lims_Core_GZata", "LimsCoreGZata"),
	LIMS_CORE_SIMPLE("Lims_Core_Simple", "LimsCoreSimple"),
	LIMS_CORE_EASY("Lims_Core_Easy", "LimsCoreEasy"),
	FSN("FSN", "FSN"),
	/**
	 * For FSN and STANDARD_CLOUD the name equals the id, while the four constants above drop the
	 * underscores in their names.
	 */
	STANDARD_CLOUD("Standard_Cloud", "Standard_Cloud");

	private String id;
	private String name;

	private ApplicationTypes(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getId() {
		return this.id;
	}

	public String getName() {
		return this.name;
	}
}
