// The Android part of the build, run by gmavenplus in generate-sources:
// 1. each AAR dependency is unpacked under target/aar and its classes.jar goes on the classpath;
// 2. Debian's aapt makes R for the app and every library package, and the resource package;
// 3. Robolectric is told where the manifest, resources and assets are;
// 4. the stand-ins in stubs/ are added as source roots.
import org.apache.maven.artifact.handler.DefaultArtifactHandler

def base = project.basedir
def target = new File(project.build.directory)
def aarDir = new File(target, 'aar')
def rDir = new File(target, 'generated-sources/r')
def apk = new File(target, 'app-resources.ap_')

def handler = new DefaultArtifactHandler('aar')
handler.addedToClasspath = true
handler.extension = 'jar'

def resDirs = []
def packages = []
project.artifacts.findAll { it.type == 'aar' }.each { a ->
    def dir = new File(aarDir, "${a.groupId}-${a.artifactId}-${a.version}")
    if (!dir.exists()) {
        def zip = new java.util.zip.ZipFile(a.file)
        zip.entries().findAll { !it.directory }.each { e ->
            def f = new File(dir, e.name)
            f.parentFile.mkdirs()
            f.bytes = zip.getInputStream(e).bytes
            // aapt1 takes ids only in the <item type="id"> form.
            if (e.name ==~ /res\/values[^\/]*\/.*\.xml/) {
                f.text = f.text.replaceAll(/<id name="([^"]+)"\s*\/>/, '<item type="id" name="$1"/>')
            }
        }
        zip.close()
    }
    a.file = new File(dir, 'classes.jar')
    a.artifactHandler = handler
    def res = new File(dir, 'res')
    if (a.scope != 'test' && res.exists() && res.list().length > 0) {
        resDirs << res
        packages << (new File(dir, 'AndroidManifest.xml').text =~ /package="([^"]+)"/)[0][1]
    }
}

rDir.mkdirs()
def manifest = new File(base, 'src/main/AndroidManifest.xml')
def cmd = [project.properties['aapt'], 'package', '-f', '-m', '--auto-add-overlay',
           '-M', manifest.path, '-I', project.properties['framework.res'],
           '-J', rDir.path, '-F', apk.path,
           '-S', new File(base, 'src/main/res').path]
resDirs.each { cmd += ['-S', it.path] }
cmd += ['-A', new File(base, 'src/main/assets').path, '--extra-packages', packages.unique().join(':')]
def proc = cmd.execute()
def out = new StringBuilder(), err = new StringBuilder()
proc.waitForProcessOutput(out, err)
if (proc.exitValue() != 0) {
    throw new IllegalStateException("aapt failed:\n" + out + err)
}
project.addCompileSourceRoot(rDir.path)
project.addCompileSourceRoot(new File(base, 'stubs/java').path)
project.addTestCompileSourceRoot(new File(base, 'stubs/device').path)
project.addTestCompileSourceRoot(new File(base, 'stubs/server').path)
project.addTestCompileSourceRoot(new File(base, 'stubs/host').path)

def config = new File(project.build.testOutputDirectory, 'com/android/tools/test_config.properties')
config.parentFile.mkdirs()
config.text = """android_merged_manifest=${manifest.path}
android_merged_resources=${new File(base, 'src/main/res').path}
android_merged_assets=${new File(base, 'src/main/assets').path}
android_resource_apk=${apk.path}
android_custom_package=com.galsator.subway
"""
