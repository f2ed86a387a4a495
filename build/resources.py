#!/usr/bin/env python3
"""Unpacks the copied AARs and jars onto the class paths and makes R with Debian's aapt.

Run by Maven (exec-maven-plugin) from the project folder, after maven-dependency-plugin has copied
the libraries into target/libs and target/test-libs. Debian's aapt (v1, Android 10) rejects some
newer resource syntax in the AARs, so their res folders are fixed on copies under target/aar.
It also writes the test_config.properties through which Robolectric finds the manifest and the
resources.
"""
import glob
import io
import os
import re
import shutil
import subprocess
import zipfile

TARGET = os.path.abspath('target')
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
MANIFEST = os.path.abspath('src/main/AndroidManifest.xml')


def unpack_jar(jar, out):
    """Unpacks a jar, given as a path or a file object, leaving out module descriptors."""
    with zipfile.ZipFile(jar) as z:
        for name in z.namelist():
            if not name.endswith('module-info.class') and not name.endswith('/'):
                z.extract(name, out)


def fix_values(text):
    """Rewrites what aapt v1 rejects in a values file of an AAR."""
    text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<macro name="[^"]+">[^<]*</macro>\s*', '', text)
    text = re.sub(r'<dimen name="([^"]+)">([^<]*%)</dimen>',
                  r'<item name="\1" type="dimen">\2</item>', text)
    text = re.sub(r'<attr (?:format="[^"]*" )?(name="android:[^"]+")(?: format="[^"]*")?',
                  r'<attr \1', text)
    if '<attr name="android:lStar"' in text:
        text = text.replace('<attr name="android:lStar"/>', '<attr name="android_lStar"/>')
        text = text.replace('<resources>', '<resources>\n<attr name="android_lStar" format="float"/>', 1)
    text = re.sub(r'<item name="android:lStar">[^<]*</item>', '', text)
    return text


def fix_res(res):
    """Drops folders for API levels above 29 and rewrites the files of an AAR's res."""
    for folder in glob.glob(os.path.join(res, '*')):
        version = re.search(r'-v(\d+)', os.path.basename(folder))
        if version and int(version.group(1)) > 29:
            shutil.rmtree(folder)
    files = glob.glob(os.path.join(res, '*', '*.xml'))
    macros = {}
    for path in files:
        with open(path, encoding='utf-8') as f:
            for name, value in re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', f.read()):
                macros[name] = value.strip()
    for path in files:
        with open(path, encoding='utf-8') as f:
            text = f.read()
        text = re.sub(r'@macro/([\w.]+)', lambda m: macros[m.group(1)], text)
        if os.path.basename(os.path.dirname(path)).startswith('values'):
            text = fix_values(text)
        else:
            text = text.replace('"@id/', '"@+id/')
            text = re.sub(r'\s*android:lStar="[^"]*"', '', text)
        with open(path, 'w', encoding='utf-8') as f:
            f.write(text)


def unpack_aar(aar, classes):
    name = os.path.basename(aar)[:-len('.aar')]
    with zipfile.ZipFile(aar) as z:
        names = z.namelist()
        for jar in [n for n in names if n == 'classes.jar' or re.match(r'libs/.*\.jar$', n)]:
            unpack_jar(io.BytesIO(z.read(jar)), classes)
        package = re.search(rb'package="([^"]+)"', z.read('AndroidManifest.xml')).group(1).decode()
        has_r = 'R.txt' in names and z.read('R.txt').strip()
        res = None
        if any(n.startswith('res/') for n in names):
            folder = os.path.join(TARGET, 'aar', name)
            shutil.rmtree(folder, ignore_errors=True)
            for n in names:
                if n.startswith('res/') and not n.endswith('/'):
                    z.extract(n, folder)
            res = os.path.join(folder, 'res')
            fix_res(res)
    return (package if has_r else None), res

def main():
    classes = os.path.join(TARGET, 'classes')
    test_classes = os.path.join(TARGET, 'test-classes')
    for jar in glob.glob(os.path.join(TARGET, 'libs', '*.jar')):
        unpack_jar(jar, classes)
    packages, res_dirs = [], []
    for aar in sorted(glob.glob(os.path.join(TARGET, 'libs', '*.aar'))):
        package, res = unpack_aar(aar, classes)
        if package and package not in packages:
            packages.append(package)
        if res:
            res_dirs.append(res)
    for aar in glob.glob(os.path.join(TARGET, 'test-libs', '*.aar')):
        unpack_aar(aar, test_classes)

    generated = os.path.join(TARGET, 'generated-sources', 'r')
    os.makedirs(generated, exist_ok=True)
    apk = os.path.join(TARGET, 'resources.ap_')
    command = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-M', MANIFEST,
               '-I', FRAMEWORK, '-S', os.path.abspath('src/main/res')]
    for res in res_dirs:
        command += ['-S', res]
    command += ['--extra-packages', ':'.join(packages), '-J', generated, '-F', apk]
    subprocess.run(command, check=True)

    config = os.path.join(test_classes, 'com', 'android', 'tools')
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, 'test_config.properties'), 'w') as f:
        f.write(f'android_merged_manifest={MANIFEST}\n'
                f'android_resource_apk={apk}\n'
                'android_custom_package=com.fenberel.spamblocker\n')


main()
