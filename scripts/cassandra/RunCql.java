// Runs the statements of a CQL file (separated by ';', '--' comments left out) on a Cassandra node:
// java -cp <server classpath> RunCql.java HOST PORT FILE. Part of scripts/cassandra/cassandra.sh start.
import com.datastax.driver.core.Cluster;
import com.datastax.driver.core.Session;
import java.nio.file.Files;
import java.nio.file.Paths;

public class RunCql {
	public static void main(String[] args) throws Exception {
		String text = new String(Files.readAllBytes(Paths.get(args[2])), "UTF-8").replaceAll("--[^\n]*", "");
		try (Cluster cluster = Cluster.builder().addContactPoint(args[0]).withPort(Integer.parseInt(args[1])).build();
				Session session = cluster.connect()) {
			for (String stmt : text.split(";")) {
				if (!stmt.trim().isEmpty()) {
					session.execute(stmt.trim());
				}
			}
		}
	}
}
