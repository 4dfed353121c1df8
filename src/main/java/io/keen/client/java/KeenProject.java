package io.keen.client.java;

/**
 * Encapsulates configuration parameters for a Keen project.
 * Each Keen project has a project ID, the write key (used to send events to the project),
 * and the read key (used to read events from the project).
 * <br/>
 * You can create one explicitly or you can use the noarg constructor, in which case the project id
 * and keys will be loaded from the runtime environment.
 */
public class KeenProject {
  /**
   * All fields are final, so a project cannot change after construction.
   */
  private final String projectId;
  private final String writeKey;
  private final String readKey;

  /**
   * Creates a new project using the runtime environment to provide configuration parameters.
   *
   * @see #KeenProject(Environment)
   */
  public KeenProject() {
    // Takes the id and keys from the runtime environment. It throws IllegalArgumentException when
    // no project id is found there.
    this(new Environment());
  }

  /**
   * Creates a new project using the given environment to provide configuration parameters.
   *
   * @see #KeenProject()
   *
   * @param environment An Environment with which to configure the project.
   */
  KeenProject(Environment environment) {
    this(environment.getKeenProjectId(), environment.getKeenWriteKey(),
        environment.getKeenReadKey());
  }

  /**
   * Creates a new project using the given configuration parameters.
   *
   * @param projectId The project id for the new project.
   * @param writeKey The write key for the new project.
   * @param readKey The read key for the new project.
   */
  public KeenProject(final String projectId, final String writeKey, final String readKey) {
    // Only the project id is required, and a null or empty id is rejected. Both keys are stored as
    // given, null included, so their getters may return null.
    if (projectId == null || projectId.length() == 0) {
      throw new IllegalArgumentException("Invalid project id specified: " + projectId);
    }

    this.projectId = projectId;
    this.writeKey = writeKey;
    this.readKey = readKey;
  }

  public String getProjectId() {
    return projectId;
  }

  public String getReadKey() {
    return readKey;
  }

  public String getWriteKey() {
    return writeKey;
  }

}
